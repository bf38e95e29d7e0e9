// Backend stand-in, food ordering: restaurants, menus, checkout, send addresses, coupons, paying.
package backend;

final class Food {
	static void install(Backend b) {
	}
}
