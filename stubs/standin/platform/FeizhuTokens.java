/*
 * Stand-in glue: the platform stand-in asks the feizhu account server's stand-in (standin.feizhu, same
 * process) whose token it is, as the real platform asks the feizhu server.
 */
package standin.platform;

final class FeizhuTokens {
    /** The feizhu user id of a token the feizhu stand-in issued, null if unknown. */
    static String userIdOf(String token) {
        return standin.feizhu.FeizhuServer.ensureStarted().userIdOfToken(token);
    }
}
