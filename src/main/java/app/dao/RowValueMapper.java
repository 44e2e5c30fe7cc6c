/*
 * Stream function mapping each column object to its name, shared through the single stateless
 * INSTANCE.
 */
package app.dao;

import com.annimon.stream.function.Function;

public final class RowValueMapper implements Function {
    public static final RowValueMapper INSTANCE = new RowValueMapper();

    @Override  public final Object apply(Object obj) {
        return ((AbstractDao.Column) obj).name;
    }
}
