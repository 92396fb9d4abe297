package stubserver;

/** The stub server's register, login, findpassword, updatepwd, change_phone, bind_new_phone, bindlogin (issue 3). */
class AccountActions {

	static void register(StubServer server) {
	}
}
