/*
 * Declares a single callback through which a Record is handed to its receiver.
 */
package unnamed;

interface Callback {
    void onRecord(Record record);
}
