package com.sap.security.api;

import java.util.Set;
import java.util.regex.Pattern;

/** Stand-in for the user management API: the account and group search filter. */
final class SearchFilter
        implements IPrincipalSearchFilter, IUserAccountSearchFilter, IGroupSearchFilter {

    /** 0 or less: no limit. */
    int max;
    private Pattern name;
    private Pattern child;
    private Boolean locked;

    public void setMaxSearchResultSize(int max) {
        this.max = max;
    }

    public void setDirectChild(String uniqueId, int operator, boolean caseSensitive) {
        child = pattern(uniqueId, operator, caseSensitive);
    }

    public void setLogonUid(String value, int operator, boolean caseSensitive) {
        name = pattern(value, operator, caseSensitive);
    }

    public void setUniqueName(String value, int operator, boolean caseSensitive) {
        name = pattern(value, operator, caseSensitive);
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    /** Whether the principal, with these direct members, meets every criterion set. */
    boolean accepts(PrincipalBase p, Set<String> directMembers) {
        if (name != null && !name.matcher(p.name).matches()) {
            return false;
        }
        if (locked != null
                && !(p instanceof AccountImpl && ((AccountImpl) p).isLocked() == locked)) {
            return false;
        }
        if (child == null) {
            return true;
        }
        for (String member : directMembers) {
            if (child.matcher(member).matches()) {
                return true;
            }
        }
        return false;
    }

    /** Operator 1: '*' matches any text; else equality. */
    private static Pattern pattern(String value, int operator, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        // Only operator 1 treats '*' as a wildcard here; any other operator, including the real
        // API's ordering comparisons, is taken as plain equality.
        for (String part : operator == 1 ? value.split("\\*", -1) : new String[] {value}) {
            regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
        }
        int caseFlags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return Pattern.compile(regex.toString(), Pattern.DOTALL | caseFlags);
    }
}
