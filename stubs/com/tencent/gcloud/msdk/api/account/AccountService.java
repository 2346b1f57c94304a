// Stand-in for the account (sign-in) service behind the MSDK core's Passport channel: keeps the
// bound e-mail addresses and their mail settings, mails a fresh verification code per request
// (printed, and kept in the address's mailbox for a reader), and binds an address with its code.
package com.tencent.gcloud.msdk.api.account;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AccountService {

    /** The answer to a bind with another code than the one last mailed. */
    public static final int WRONG_VERIFY_CODE = 2114;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Long> codes = new HashMap<>();
    private static final Map<String, String> mailbox = new HashMap<>();
    private static final Set<String> bound = new HashSet<>();
    private static final Set<String> receivingEmail = new HashSet<>();

    private AccountService() {
    }

    public static synchronized void reset() {
        codes.clear();
        mailbox.clear();
        bound.clear();
        receivingEmail.clear();
    }

    private static String key(String account) {
        return account.trim().toLowerCase();
    }

    /** An address is bindable until it is bound. */
    public static synchronized boolean canBind(String account) {
        return !bound.contains(key(account));
    }

    public static synchronized boolean isReceiveEmail(String account) {
        return receivingEmail.contains(key(account));
    }

    /** The address's mail setting, as the player sets it on the account's own pages. */
    public static synchronized void setReceiveEmail(String account, boolean receive) {
        if (receive) {
            receivingEmail.add(key(account));
        } else {
            receivingEmail.remove(key(account));
        }
    }

    /** Mails a new six-digit code to the address; the code before it stops being valid. */
    public static synchronized void sendVerifyCode(String account, String langType) {
        long code = 100000 + RANDOM.nextInt(900000);
        codes.put(key(account), code);
        String mail = "To " + account + " (" + langType + "): your verification code is " + code;
        mailbox.put(key(account), mail);
        System.out.println("AccountService mail " + mail);
    }

    /** The last mail sent to the address, or null. */
    public static synchronized String readMail(String account) {
        return mailbox.get(key(account));
    }

    /**
     * Binds the address when the code is the one last mailed to it (compared as a number); the
     * code is then used up. 0 on success, WRONG_VERIFY_CODE for another code, -1 when the address
     * is bound already.
     */
    public static synchronized int bind(String account, long verifyCode, boolean receiveEmail) {
        String key = key(account);
        if (bound.contains(key)) {
            return -1;
        }
        Long code = codes.get(key);
        if (code == null || code != verifyCode) {
            return WRONG_VERIFY_CODE;
        }
        codes.remove(key);
        bound.add(key);
        if (receiveEmail) {
            receivingEmail.add(key);
        }
        return 0;
    }
}
