/*
 * Two public static ints with no logic, shared across the whole process.
 */
package com.obvanex.appcloud.group;

public final class GroupSizes {
    public static int fragmentCount;
    public static int secondValue;
}
