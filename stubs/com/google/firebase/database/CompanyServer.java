// Stands in for the app's server, which keeps CompanyReadOnlyDetails/<id> (the company record that
// the app only reads) after the writes that change it; part of the database replacement, not the
// server's code. Its two settings are the system properties server.freeUsersLimit (default 5) and
// server.paidUsersLimit (default 50).
package com.google.firebase.database;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

final class CompanyServer {
    static final long FREE_USERS_LIMIT = Long.getLong("server.freeUsersLimit", 5);
    static final long PAID_USERS_LIMIT = Long.getLong("server.paidUsersLimit", 50);

    private CompanyServer() {
    }

    static void afterWrite(FirebaseDatabase db, List<String> path) {
        boolean purchase = path.size() >= 2 && path.get(0).equals("PaidComanies") && db.node(path.subList(0, 2)) != null;
        boolean members = path.size() >= 2 && path.get(0).equals("companies") && (path.size() == 2 || path.get(2).equals("members"));
        if (!purchase && !members) {
            return;
        }
        String id = path.get(1);
        DatabaseReference record = db.getReference().child("CompanyReadOnlyDetails").child(id);
        Object held = db.node(Arrays.asList("companies", id, "members"));
        long count = held instanceof Map ? ((Map<?, ?>) held).size() : 0;
        if (purchase) {
            // A purchase starts (or renews) a monthly subscription from now.
            Calendar end = Calendar.getInstance();
            long now = end.getTimeInMillis();
            end.add(Calendar.MONTH, 1);
            record.child("paid").setValue(true);
            record.child("subscriptionStartDate").setValue(now);
            record.child("subscriptionEndDate").setValue(end.getTimeInMillis());
            record.child("usersCountLimit").setValue(PAID_USERS_LIMIT);
        } else if (db.node(Arrays.asList("CompanyReadOnlyDetails", id)) == null) {
            // A company that has no record yet gets a free one, once it holds a member.
            if (count == 0) {
                return;
            }
            record.child("paid").setValue(false);
            record.child("usersCountLimit").setValue(FREE_USERS_LIMIT);
        }
        record.child("usersCurrentCount").setValue(count);
    }
}
