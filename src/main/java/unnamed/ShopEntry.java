package unnamed;

public final class ShopEntry {
	public String label;
	public int kind;
	public int price;
	public int count;
	public int[] ids;
	public ShopEntry(String label,
					 int kind,
					 int price,
					 int count, int[] ids) {
		this.label = label;
		this.kind = kind;
		this.price = price;
		this.count = count;
		this.ids = ids;
	}
}
