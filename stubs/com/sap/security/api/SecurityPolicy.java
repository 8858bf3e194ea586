/*
 * Only length, digit and letter-case counts are checked here, while the real policy has further
 * password rules such as special characters, password history and whether the logon ID may appear
 * in the password.
 */
package com.sap.security.api;

import java.security.SecureRandom;

/**
 * Stand-in for the user management API: the security policy, read from the settings
 * "ume.logon.security_policy.*" or the defaults.
 */
final class SecurityPolicy implements ISecurityPolicy {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final IUMParameters settings;
    private final Store store;

    SecurityPolicy(IUMParameters settings, Store store) {
        this.settings = settings;
        this.store = store;
    }

    public int getPasswordMinLength() {
        return value("password_min_length", 5);
    }

    public int getPasswordMaxLength() {
        return value("password_max_length", 14);
    }

    public int getPasswordAlphaNumericRequired() {
        return value("password_alpha_numeric_required", 0);
    }

    public int getPasswordMixCaseRequired() {
        return value("password_mix_case_required", 0);
    }

    public int getLogonIdMinLength() {
        return value("logonid_min_length", 1);
    }

    public int getLogonIdMaxLength() {
        return value("logonid_max_length", 20);
    }

    public int getLogonIdLowerCaseRequired() {
        return value("logonid_lowercase_required", 0);
    }

    public boolean isPasswordValid(String password) throws InvalidPasswordException {
        String fault = passwordFault(password);
        if (fault != null) {
            throw new InvalidPasswordException("The password " + fault);
        }
        return true;
    }

    public String generatePassword() {
        int digits = getPasswordAlphaNumericRequired();
        int mixCase = getPasswordMixCaseRequired();
        StringBuilder chars = new StringBuilder();
        add(chars, DIGITS, digits);
        add(chars, UPPER, mixCase);
        add(chars, LOWER, mixCase);
        add(chars, (mixCase == -1 ? LOWER : LOWER + UPPER) + (digits == -1 ? "" : DIGITS),
                length(getPasswordMinLength(), getPasswordMaxLength()) - chars.length());
        String fault = passwordFault(chars.toString());
        if (fault != null) {
            throw new IllegalStateException("Generated password " + fault);
        }
        return chars.toString();
    }

    public boolean isLogonIdValid(String logonId) throws UMException {
        String fault = logonIdFault(logonId);
        if (fault != null) {
            throw new UMException("The logon ID " + fault);
        }
        return true;
    }

    public String generateLogonId() throws UMException {
        int lowerCase = getLogonIdLowerCaseRequired();
        for (int attempt = 0; attempt < 100; attempt++) {
            StringBuilder chars = new StringBuilder();
            add(chars, LOWER, lowerCase);
            add(chars, (lowerCase == -1 ? UPPER : LOWER) + DIGITS,
                    length(getLogonIdMinLength(), getLogonIdMaxLength()) - chars.length());
            isLogonIdValid(chars.toString());
            if (!store.hasName(store.accounts, chars.toString())) {
                return chars.toString();
            }
        }
        throw new UMException("No free logon ID found");
    }

    /** The first password rule broken, or null. */
    private String passwordFault(String password) {
        int mixCase = getPasswordMixCaseRequired();
        int upper = count(password, Character.UPPERCASE_LETTER);
        int lower = count(password, Character.LOWERCASE_LETTER);
        return first(lengthFault(password, getPasswordMinLength(), getPasswordMaxLength()),
                countFault(count(password, Character.DECIMAL_DIGIT_NUMBER),
                        getPasswordAlphaNumericRequired(), "digits"),
                mixCase == -1 && upper > 0 && lower > 0 ? "mixes upper and lower case" : null,
                countFault(upper, Math.max(mixCase, 0), "upper-case letters"),
                countFault(lower, Math.max(mixCase, 0), "lower-case letters"));
    }

    /** The first logon ID rule broken, or null. */
    private String logonIdFault(String logonId) {
        return first(lengthFault(logonId, getLogonIdMinLength(), getLogonIdMaxLength()),
                countFault(count(logonId, Character.LOWERCASE_LETTER),
                        getLogonIdLowerCaseRequired(), "lower-case letters"));
    }

    private static String lengthFault(String value, int min, int max) {
        return value.length() < min ? "is shorter than " + min + " characters"
                : value.length() > max ? "is longer than " + max + " characters" : null;
    }

    /** The fault when a count breaks a "required" value, or null. */
    private static String countFault(int count, int required, String what) {
        return required == -1 && count > 0 ? "must not contain " + what
                : required > 0 && count < required ? "needs at least " + required + " " + what
                : null;
    }

    private static String first(String... faults) {
        for (String fault : faults) {
            if (fault != null) {
                return fault;
            }
        }
        return null;
    }

    /** How many characters are of the given Character type. */
    private static int count(String text, int type) {
        int n = 0;
        for (char c : text.toCharArray()) {
            n += Character.getType(c) == type ? 1 : 0;
        }
        return n;
    }

    /** Length of generated values: 8, kept within [min, max]. */
    private static int length(int min, int max) {
        return Math.max(min, Math.min(max, 8));
    }

    /** Inserts n random characters of the pool at random places. */
    private static void add(StringBuilder chars, String pool, int n) {
        for (int i = 0; i < n; i++) {
            chars.insert(RANDOM.nextInt(chars.length() + 1),
                    pool.charAt(RANDOM.nextInt(pool.length())));
        }
    }

    private int value(String key, int defaultValue) {
        return settings.getNumber("ume.logon.security_policy." + key, defaultValue);
    }
}
