/*
 * Immutable scoreboard row for PlayerAdapter: the constructor stores the id, name, score, ping and
 * colour, and the getters only read them back.
 */
package playerdata;

/** A scoreboard row; color is the game's RRGGBBAA player colour. */
public class PlayerInfo {
    private final int id;
    private final String name;
    private final int score;
    private final int ping;
    /**
     * Packed as RRGGBBAA in an int; PlayerAdapter drops the low alpha byte to draw the name.
     */
    private final int color;

    public PlayerInfo(int id, String name, int score, int ping, int color) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.ping = ping;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getPing() {
        return ping;
    }

    public int getColor() {
        return color;
    }
}
