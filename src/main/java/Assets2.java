/**
 * Named by AssetManager beside Assets1; the built-in table is held in Assets1 alone.
 */
public class Assets2 {
}
