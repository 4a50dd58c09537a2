package app.filter;

import app.core.Identifiable;
import app.core.LifeCycle;

// 条目过滤器
public interface ItemFilter<E> extends Identifiable, LifeCycle {

    // 抛出ValidationException -> 数据有误
    // 抛出NullPointerException -> 传入的数据是null
    boolean accept(E item) throws ValidationException, NullPointerException;

}
