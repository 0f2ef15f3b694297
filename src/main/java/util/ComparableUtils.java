package util;

public abstract class ComparableUtils extends OrderingUtils {

    /**
     * Passes both arguments unchanged to ComparisonUtils.compareValues.
     */
    public static int compare(Comparable o1, Comparable o2) {
        return ComparisonUtils.compareValues(o1,o2);
    }

}
