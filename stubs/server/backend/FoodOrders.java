// Backend stand-in, food and reserve order lists, cancel, rating, delete, paying later.
package backend;

final class FoodOrders {
	static void install(Backend b) {
	}
}
