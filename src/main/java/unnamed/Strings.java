package unnamed;

/**
 * The app's texts, one array indexed by the ids below.
 */
final class Strings {
    static final int newGameId = 0;
    static final int highScoreId = 1;
    static final int instructionsId = 2;
    static final int aboutId = 3;
    static final int exitId = 4;
    static final int continueId = 5;
    static final int notSetId = 6;
    static final int timeId = 7;
    static final int backId = 8;
    static final int yourTimeId = 9;
    static final int instructionsTextId = 10;
    static final int aboutTextId = 11;

    private static final String[] texts = {
        "New game",
        "High score",
        "Instructions",
        "About",
        "Exit",
        "Continue",
        "not set",
        "Time ",
        "Back",
        "Your time",
        "Put the tiles in order from 1 to 15, with the gap last. Each arrow key slides the tile beside the gap into it. Back keeps the game for Continue.",
        "Fifteen, the sliding puzzle. The best time is kept on the phone.",
    };

    String getString(int id) {
        return texts[id];
    }
}
