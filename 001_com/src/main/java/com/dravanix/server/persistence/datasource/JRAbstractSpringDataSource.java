/*
 * Adapts Spring Data slices into a JasperReports bean data source, buffering one slice at a time
 * and handing out its entries one by one. A subclass supplies nextPage(), and moveFirst() must
 * load a first slice before next() can return anything. Each next() call polls the buffered
 * content, fetches the following slice when the buffer runs dry and more pages exist, and stops
 * after maxCounter entries. Field values are read from the current entry as bean properties.
 */
package com.dravanix.server.persistence.datasource;

import java.util.LinkedList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSource;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

@Log4j2
public abstract class JRAbstractSpringDataSource<T> extends JRAbstractBeanDataSource {

    @Getter
    private T currentEntry;
    @Getter(value = AccessLevel.PROTECTED)
    @Setter(value = AccessLevel.PROTECTED)
    private Slice<T> currentPage;
    @Setter(value = AccessLevel.PROTECTED)
    private LinkedList<T> currentContent;
    @Getter
    private int currentCounter = 0;
    private final int maxCounter;
    @Getter(value = AccessLevel.PROTECTED)
    private Pageable currentPageable;

    protected JRAbstractSpringDataSource(Pageable pageable, int maxCounter) {
        // Passing true makes field descriptions, not field names, the bean property paths.
        super(true);
        this.currentPageable = pageable;
        this.maxCounter = maxCounter;
    }

    public void moveFirst() {
        this.currentPage = nextPage();
        this.currentContent = new LinkedList<>(this.currentPage.getContent());
    }

    @Override
    public boolean next() throws JRException {
        if (this.currentContent == null || this.currentPage == null) return false;

        // The counter rises on every call, so with maxCounter 3 the fourth call returns false even
        // if rows remain.
        if (++this.currentCounter <= this.maxCounter) {
            if (this.isContentEmptyAndHasNextPage()) {
                loadNextPage();
            }

            currentEntry = this.currentContent.poll();
            return isCurrentEntryValid();
        }
        return false;
    }

    private boolean isContentEmptyAndHasNextPage() {
        return this.currentContent.isEmpty() && this.currentPage.hasNext();
    }

    private void loadNextPage() {
        this.currentPageable = this.currentPage.nextPageable();
        this.currentPage = nextPage();
        this.currentContent = new LinkedList<>(this.currentPage.getContent());
    }

    private boolean isCurrentEntryValid() {
        // A null entry ends iteration only once the buffered content and all further pages are
        // exhausted.
        return currentEntry != null || !this.currentContent.isEmpty() || this.currentPage.hasNext();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        return getFieldValue(currentEntry, jrField);
    }

    protected abstract Slice<T> nextPage();
}
