package unnamed;

/**
 * One record handed to a Callback.
 */
final class Record {
}
