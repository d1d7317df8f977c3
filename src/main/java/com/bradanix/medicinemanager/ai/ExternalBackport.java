/*
 * Declares an empty final class with no fields or methods.
 */
package com.bradanix.medicinemanager.ai;

public final class ExternalBackport {
}
