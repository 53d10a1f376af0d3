/*
 * Carries a put's outcome: the probe key, the matched previous element, the function's result and
 * the lookup pointer.
 */
package com.github.elrizo.aht;

final class AHTPutResult<T> {
    final T key;
    final T reference;
    final T value;
    final AHTPointer<T> pointer;

    AHTPutResult(T key, T reference, T value, AHTPointer<T> pointer) {
        this.key = key;
        this.reference = reference;
        this.value = value;
        this.pointer = pointer;
    }
}
