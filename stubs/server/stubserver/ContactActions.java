package stubserver;

/** The stub server's contact backup and restore (issue 5). */
class ContactActions {

	static void register(StubServer server) {
	}
}
