package app.dao;

import c.d.a.g.a;

public final class RowValueMapper implements a {
    public static final RowValueMapper INSTANCE = new RowValueMapper();

    @Override  public final Object apply(Object obj) {
        // Maps each column to its name; anything that isn't a Column throws ClassCastException.
        return ((AbstractDao.Column) obj).name;
    }
}
