/*
 * Declares an empty public class with no fields or methods.
 */
package cn.obvevio.www.util;

public class BaoXianMoreObject {
}
