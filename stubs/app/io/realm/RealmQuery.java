/* Stand-in for Realm Java 4.3 (io.realm), not the real library: a query over one model class of
 * the in-memory store (or over the rows of a RealmResults). Field names are the persisted names
 * (@RealmField, else the Java field name), dotted names follow links ("concept.id"); an unknown
 * name or a field of the wrong type is an IllegalArgumentException, as in Realm. Conditions are
 * ANDed; sort and distinct apply in the order they were called. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Conditions are Java predicates over row objects, and sorts and distincts run in Java each time
 * results are evaluated, on a fresh copy of the rows, rather than in Realm's native query engine.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object row);
    }

    /** A sort step, or a distinct step when sort is null. */
    private static final class Step {
        final RealmStore.Accessor accessor;
        final Sort sort;

        Step(RealmStore.Accessor accessor, Sort sort) {
            this.accessor = accessor;
            this.sort = sort;
        }
    }

    private final BaseRealm realm;
    private final RealmStore.Table table;
    private final RealmResults<E> parent;
    private final List<Condition> conditions = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();

    RealmQuery(BaseRealm realm, RealmStore.Table table, RealmResults<E> parent) {
        this.realm = realm;
        this.table = table;
        this.parent = parent;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(realm, table, parent);
        copy.conditions.addAll(conditions);
        copy.steps.addAll(steps);
        return copy;
    }

    RealmStore.Table table() {
        return table;
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, null);
    }

    public RealmQuery<E> equalTo(String fieldName, final String value, Case casing) {
        final RealmStore.Accessor field = field(fieldName, String.class);
        final boolean insensitive = casing == Case.INSENSITIVE;
        conditions.add(row -> {
            Object stored = field.get(row);
            if (stored == null || value == null) {
                return stored == value;
            }
            return insensitive ? ((String) stored).equalsIgnoreCase(value) : stored.equals(value);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        final RealmStore.Accessor field = field(fieldName, Integer.class, Long.class, Short.class, Byte.class);
        conditions.add(row -> RealmStore.sameValue(field.get(row), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        final RealmStore.Accessor field = field(fieldName, Boolean.class);
        conditions.add(row -> RealmStore.sameValue(field.get(row), value));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, final String value, Case casing) {
        final RealmStore.Accessor field = field(fieldName, String.class);
        final boolean insensitive = casing == Case.INSENSITIVE;
        conditions.add(row -> {
            Object stored = field.get(row);
            if (stored == null || value == null) {
                return false;
            }
            return insensitive
                    ? ((String) stored).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                    : ((String) stored).contains(value);
        });
        return this;
    }

    public RealmQuery<E> between(String fieldName, final Date from, final Date to) {
        final RealmStore.Accessor field = field(fieldName, Date.class);
        conditions.add(row -> {
            Object stored = field.get(row);
            return stored != null && RealmStore.compareValues(stored, from) >= 0 && RealmStore.compareValues(stored, to) <= 0;
        });
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final Date value) {
        final RealmStore.Accessor field = field(fieldName, Date.class);
        conditions.add(row -> {
            Object stored = field.get(row);
            return stored != null && RealmStore.compareValues(stored, value) >= 0;
        });
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, final Date value) {
        final RealmStore.Accessor field = field(fieldName, Date.class);
        conditions.add(row -> {
            Object stored = field.get(row);
            return stored != null && RealmStore.compareValues(stored, value) <= 0;
        });
        return this;
    }

    public RealmQuery<E> in(String fieldName, final Integer[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        final RealmStore.Accessor field = field(fieldName, Integer.class, Long.class, Short.class, Byte.class);
        conditions.add(row -> {
            Object stored = field.get(row);
            for (Integer value : values) {
                if (RealmStore.sameValue(stored, value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    // ---- ordering ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        steps.add(new Step(plainField(fieldName), sortOrder));
        return this;
    }

    public RealmResults<E> distinct(String fieldName) {
        realm.checkIfValid();
        RealmQuery<E> query = copy();
        query.steps.add(new Step(plainField(fieldName), null));
        return new RealmResults<>(realm, query, true);
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, copy(), true);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        sort(fieldName, sortOrder);
        return findAll();
    }

    /**
     * Returns empty results at once; they are filled on the calling thread's Looper, and their
     * listeners then run once.
     */
    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper.");
        }
        final RealmResults<E> results = new RealmResults<>(realm, copy(), false);
        // The query runs later on the calling thread's own Looper, so it still blocks that thread,
        // unlike Realm, which evaluates async queries on a worker thread and only hands the result
        // back.
        new Handler(looper).post(() -> {
            if (!realm.isClosed()) {
                results.load();
                realm.store.deliverFirst(results);
            }
        });
        return results;
    }

    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<Object> source = parent != null ? new ArrayList<Object>(parent.rows()) : table.rows();
        List<Object> rows = new ArrayList<>();
        for (Object row : source) {
            boolean matches = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                rows.add(row);
            }
        }
        for (final Step step : steps) {
            if (step.sort == null) {
                Set<Object> seen = new HashSet<>();
                List<Object> distinct = new ArrayList<>();
                for (Object row : rows) {
                    if (seen.add(step.accessor.get(row))) {
                        distinct.add(row);
                    }
                }
                rows = distinct;
            } else {
                final int sign = step.sort == Sort.ASCENDING ? 1 : -1;
                Collections.sort(rows, (a, b) -> sign * RealmStore.compareValues(step.accessor.get(a), step.accessor.get(b)));
            }
        }
        return (List<E>) (List<?>) rows;
    }

    private RealmStore.Accessor field(String fieldName, Class<?>... allowed) {
        RealmStore.Accessor field = table.accessor(fieldName);
        Class<?> type = RealmStore.boxed(field.type());
        for (Class<?> candidate : allowed) {
            if (candidate.isAssignableFrom(type)) {
                return field;
            }
        }
        throw new IllegalArgumentException(String.format(Locale.US,
                "Field '%s': type mismatch. Was %s, expected %s.", fieldName, type.getSimpleName(), allowed[0].getSimpleName()));
    }

    /** A field that sort and distinct can use: anything but a link. */
    private RealmStore.Accessor plainField(String fieldName) {
        RealmStore.Accessor field = table.accessor(fieldName);
        if (RealmModel.class.isAssignableFrom(field.type())) {
            throw new IllegalArgumentException("Sort and distinct are not supported on link field '" + fieldName + "'.");
        }
        return field;
    }
}
