// Stand-in for Google Play Games' Games entry point: the current player is made locally once per
// process (numeric id, name "Oyuncu NNNN", no icon); achievements are not recorded anywhere.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.SecureRandom;

public final class Games {
    public static final Api API = new Api();

    private Games() {
    }

    public static final class Players {
        private static Player currentPlayer;

        private Players() {
        }

        /**
         * Ignores the client; the library throws if it is not connected.
         */
        public static synchronized Player getCurrentPlayer(GoogleApiClient client) {
            if (currentPlayer == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder id = new StringBuilder();
                for (int i = 0; i < 20; i++) {
                    id.append(random.nextInt(10));
                }
                String name = "Oyuncu " + (1000 + random.nextInt(9000));
                currentPlayer = new Player(id.toString(), name, null);
            }
            return currentPlayer;
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
        }

        public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
        }
    }
}
