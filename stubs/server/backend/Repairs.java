// Backend stand-in, repairs: types and areas, requests, rating.
package backend;

final class Repairs {
	static void install(Backend b) {
	}
}
