// Backend stand-in, news, life, lost and found, advice.
package backend;

final class News {
	static void install(Backend b) {
	}
}
