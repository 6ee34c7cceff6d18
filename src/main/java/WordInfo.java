/**
 * Holds the layout of one word: its x position, width, hotlink flag, text and optional alternate
 * text, with all of them printed by toString.
 */
public class WordInfo {
	public int xpos;
	public int width;
	public boolean hotlink;
	public String word;
	public String altText;

	public WordInfo(int xpos,int width,boolean hotlink,String word) {
		this(xpos,width,hotlink,word,null);
	}
	public WordInfo(int xpos,int width,boolean hotlink,String word,String altText) {
		this.xpos = xpos;
		this.width = width;
		this.hotlink = hotlink;
		this.word = word;
		this.altText = altText;
	}
	public String toString() {
		return new StringBuffer().append("WI: xpos=").append(xpos).append(", width=").append(width).append(", hotlink=").append(hotlink).append(", word=").append(word).append(", altText=").append(altText).toString();
	}
}
