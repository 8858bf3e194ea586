package com.sap.security.api;

import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the user management API: the in-memory store behind all factories: principals
 * by unique ID in insertion order, and the direct members of every group and role.
 */
final class Store {

    final Map<String, PrincipalBase> users = new LinkedHashMap<>();
    final Map<String, PrincipalBase> accounts = new LinkedHashMap<>();
    final Map<String, PrincipalBase> groups = new LinkedHashMap<>();
    final Map<String, PrincipalBase> roles = new LinkedHashMap<>();
    /** Direct member IDs by the ID of the group or role holding them. */
    private final Map<String, Set<String>> members = new HashMap<>();
    private int lastId;

    synchronized void clear() {
        for (Map<String, ?> map : Arrays.asList(users, accounts, groups, roles, members)) {
            map.clear();
        }
    }

    /** A new unique ID, e.g. "UID:USER:7" (not reset by clear). */
    synchronized String nextId(String kind) {
        return "UID:" + kind + ":" + (++lastId);
    }

    synchronized void addRole(String uniqueName) {
        if (find(roles, uniqueName) == null) {
            RoleImpl role = new RoleImpl(this, uniqueName);
            roles.put(role.id, role);
        }
    }

    /** A copy of the principal with that ID, or NoSuch... of its kind. */
    synchronized PrincipalBase get(Map<String, PrincipalBase> kind, String id) throws UMException {
        require(kind, id);
        return kind.get(id).copy();
    }

    /** A copy of the principal with that unique name or logon ID, or NoSuch... */
    synchronized PrincipalBase getByName(Map<String, PrincipalBase> kind, String name)
            throws UMException {
        PrincipalBase found = find(kind, name);
        if (found == null) {
            throw missing(kind, name);
        }
        return found.copy();
    }

    synchronized void require(Map<String, PrincipalBase> kind, String id) throws UMException {
        if (!kind.containsKey(id)) {
            throw missing(kind, id);
        }
    }

    synchronized boolean hasName(Map<String, PrincipalBase> kind, String name) {
        return find(kind, name) != null;
    }

    /** Adds a new principal or replaces the stored one. */
    synchronized void commit(PrincipalBase written, boolean isNew) throws UMException {
        Map<String, PrincipalBase> kind = written instanceof UserImpl ? users
                : written instanceof AccountImpl ? accounts
                : written instanceof GroupImpl ? groups : roles;
        if (isNew && find(kind, written.name) != null) {
            throw new UMException("The name " + written.name + " is already taken");
        } else if (!isNew) {
            require(kind, written.id);
        }
        if (written instanceof AccountImpl) {
            require(users, ((AccountImpl) written).userId);
        }
        written.modified = new Date();
        kind.put(written.id, written);
    }

    /** Removes a principal and its memberships; a user goes with its accounts. */
    synchronized void delete(Map<String, PrincipalBase> kind, String id) throws UMException {
        require(kind, id);
        kind.remove(id);
        if (kind == users) {
            accounts.values().removeIf(account -> ((AccountImpl) account).userId.equals(id));
        }
        members.remove(id);
        for (Set<String> direct : members.values()) {
            direct.remove(id);
        }
    }

    /** Adds or removes a direct membership of existing principals. */
    synchronized void link(Map<String, PrincipalBase> memberKind, String memberId,
            Map<String, PrincipalBase> holderKind, String holderId, boolean add)
            throws UMException {
        require(memberKind, memberId);
        require(holderKind, holderId);
        if (add) {
            members.computeIfAbsent(holderId, key -> new LinkedHashSet<>()).add(memberId);
        } else {
            direct(holderId).remove(memberId);
        }
    }

    /** IDs of the given kind among the (recursive: nested too) members of a group or role. */
    synchronized List<String> members(String holderId, Map<String, PrincipalBase> kind,
            boolean recursive) {
        Set<String> found = new LinkedHashSet<>();
        Set<String> seen = new HashSet<>(Collections.singleton(holderId));
        Deque<String> todo = new ArrayDeque<>(seen);
        while (!todo.isEmpty()) {
            for (String member : direct(todo.poll())) {
                if (kind.containsKey(member)) {
                    found.add(member);
                }
                if (recursive && groups.containsKey(member) && seen.add(member)) {
                    todo.add(member);
                }
            }
        }
        return new ArrayList<>(found);
    }

    /** IDs of the groups holding the member (recursive: their ancestors too). */
    synchronized List<String> parents(String memberId, boolean recursive) {
        Set<String> found = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>(Collections.singleton(memberId));
        while (!todo.isEmpty()) {
            String member = todo.poll();
            for (String groupId : groups.keySet()) {
                if (direct(groupId).contains(member) && found.add(groupId) && recursive) {
                    todo.add(groupId);
                }
            }
        }
        return new ArrayList<>(found);
    }

    /** Whether the principal of that kind is in the role (recursive: via groups too). */
    synchronized boolean inRole(String roleId, String memberId, Map<String, PrincipalBase> kind,
            boolean recursive) {
        Set<String> direct = direct(roleId);
        return kind.containsKey(memberId) && (direct.contains(memberId)
                || recursive && !Collections.disjoint(direct, parents(memberId, true)));
    }

    synchronized List<String> accountsOf(String userId) {
        return accounts.values().stream().filter(a -> ((AccountImpl) a).userId.equals(userId))
                .map(a -> a.id).collect(Collectors.toList());
    }

    synchronized PrincipalBase accountWith(X509Certificate certificate) throws UMException {
        for (PrincipalBase account : accounts.values()) {
            for (X509Certificate held : ((AccountImpl) account).certificates) {
                if (held.equals(certificate)) {
                    return account.copy();
                }
            }
        }
        throw new NoSuchUserAccountException("No user account holds that certificate");
    }

    /** IDs of the matching principals, cut at the filter's maximum size. */
    synchronized ISearchResult search(Map<String, PrincipalBase> kind, SearchFilter filter) {
        List<String> ids = new ArrayList<>();
        int state = ISearchResult.SEARCH_RESULT_OK;
        for (PrincipalBase p : kind.values()) {
            if (filter.accepts(p, direct(p.id))) {
                if (filter.max > 0 && ids.size() == filter.max) {
                    state = ISearchResult.SIZE_LIMIT_EXCEEDED;
                    break;
                }
                ids.add(p.id);
            }
        }
        return new Result(ids, state);
    }

    private Set<String> direct(String holderId) {
        Set<String> direct = members.get(holderId);
        return direct != null ? direct : Collections.<String>emptySet();
    }

    private static PrincipalBase find(Map<String, PrincipalBase> kind, String name) {
        return kind.values().stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    private UMException missing(Map<String, PrincipalBase> kind, String key) {
        if (kind == users) {
            return new NoSuchUserException("No user " + key);
        } else if (kind == accounts) {
            return new NoSuchUserAccountException("No user account " + key);
        } else if (kind == groups) {
            return new NoSuchGroupException("No group " + key);
        }
        return new UMException("No role " + key);
    }

    /** A search result over a fixed list of IDs. */
    private static final class Result implements ISearchResult {

        private final Iterator<String> ids;
        private final int size;
        private final int state;

        Result(List<String> ids, int state) {
            this.ids = ids.iterator();
            this.size = ids.size();
            this.state = state;
        }

        public int size() {
            return size;
        }

        public int getState() {
            return state;
        }

        public boolean hasNext() {
            return ids.hasNext();
        }

        public Object next() {
            return ids.next();
        }
    }
}
