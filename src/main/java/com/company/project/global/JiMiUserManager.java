/*
 * Keeps track of the signed-in user. Users are stored as Sugar records, and the stored setting
 * currentUser holds the id of the current one. Each read looks the user up again, so nothing is
 * cached in memory.
 */
package com.company.project.global;

import com.company.project.model.LocalConfig;
import com.company.project.model.jimimodel.JiMiUser;
import com.orm.SugarRecord;

import java.util.List;

/**
 * The signed-in user. Users are saved with Sugar and the current one is named by the setting
 * "currentUser", so a restarted app stays signed in.
 */
public class JiMiUserManager {

    private static final String CURRENT_USER = "currentUser";
    private static final JiMiUserManager INSTANCE = new JiMiUserManager();

    public static JiMiUserManager getInstance() {
        return INSTANCE;
    }

    public JiMiUser getCurrentUser() {
        // Queries the database on every call; callers that need the user several times could keep
        // the result.
        List<JiMiUser> users = SugarRecord.find(JiMiUser.class, "USER_ID = ?", LocalConfig.get(CURRENT_USER));
        // Takes the first match when several rows share an id, and returns null when there are
        // none.
        return users.isEmpty() ? null : users.get(0);
    }

    public String getCurrentUseUserId() {
        JiMiUser user = getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    public void setCurrentUser(JiMiUser user) {
        // The user is saved before its id is stored, so the next lookup finds the row.
        user.save();
        LocalConfig.set(CURRENT_USER, user.getUserId());
    }

    public void signOut() {
        // Signing out only changes the setting; the stored users stay until removeUsers.
        LocalConfig.set(CURRENT_USER, "");
    }

    public void removeUsers() {
        SugarRecord.deleteAll(JiMiUser.class);
    }

    /** The push service's registration id, empty while the push service (not in this app) gave none. */
    public String getRegistrationID() {
        return LocalConfig.get("registrationId");
    }

    /** A self-registered user, whom the server marks with registerFlag "1". */
    public boolean isEndUser() {
        JiMiUser user = getCurrentUser();
        // False both for a user whose flag is not "1" and when no user is signed in.
        return user != null && "1".equals(user.getRegisterFlag());
    }
}
