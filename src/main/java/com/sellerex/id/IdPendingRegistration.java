/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellerex.id;

public class IdPendingRegistration {
}
