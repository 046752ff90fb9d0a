/*
 * Sort direction for a column, either ascending or descending.
 */
package cdc.office.ss.access;

enum RdbColumnOrder {
    ASCENDING,
    DESCENDING
}
