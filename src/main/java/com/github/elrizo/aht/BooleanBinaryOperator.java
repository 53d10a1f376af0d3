/*
 * Combines two boolean inputs into one boolean result, usable as a lambda.
 */
package com.github.elrizo.aht;

@FunctionalInterface
interface BooleanBinaryOperator {
    boolean apply(boolean a, boolean b);
}
