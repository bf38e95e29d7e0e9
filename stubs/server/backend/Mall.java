// Backend stand-in, water delivery and the mall: goods, cart checkout, addresses, paying, mall orders.
package backend;

final class Mall {
	static void install(Backend b) {
	}
}
