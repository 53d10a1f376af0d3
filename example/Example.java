/*
 * Shows the map and set in use: it fills a map of stock counts, changes entries with merge and
 * compute, removes one and prints the rest through the entry set. It then adds strings to a set
 * and prints the add results, membership and size.
 */
import com.github.elrizo.aht.AHTMap;
import com.github.elrizo.aht.AHTSet;
import java.util.Map;

public class Example {
    public static void main(String[] args) {
        AHTMap<String, Integer> stock = new AHTMap<>();
        stock.put("apples", 3);
        stock.put("pears", 5);
        stock.put("plums", 1);
        System.out.println("apples: " + stock.get("apples"));
        // Merging 2 into the existing 3 with Integer::sum gives 5, the value printed.
        System.out.println("apples after merge(+2): " + stock.merge("apples", 2, Integer::sum));
        System.out.println("pears after compute(*10): " + stock.compute("pears", (k, v) -> v * 10));
        System.out.println("removed plums: " + stock.remove("plums"));
        for (Map.Entry<String, Integer> e : stock.entrySet()) {
            System.out.println("  " + e.getKey() + " = " + e.getValue());
        }

        AHTSet<String> seen = new AHTSet<>();
        System.out.println("add red: " + seen.add("red"));
        // A repeated add of the same element returns false.
        System.out.println("add red again: " + seen.add("red"));
        seen.add("blue");
        System.out.println("contains blue: " + seen.contains("blue") + ", contains green: " + seen.contains("green"));
        System.out.println("set size: " + seen.size());
    }
}
