package com.dravanix.reports;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.dravanix.AbstractApplicationTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The reports sit behind the login, so their tests build them through the report managers, as the report service
 * does for a logged-in administrator, and read what the HTML, PDF and CSV exports hold.
 */
abstract class AbstractReportTest extends AbstractApplicationTest {

    @Autowired
    @Qualifier("messageSource")
    protected MessageSource messageSource;

    @Autowired
    private JdbcTemplate jdbcTemplate;


    protected static String unique(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Writes rows in a transaction of its own, for data that nothing in the program stores.
     */
    protected void sql(String statement, Object... arguments) {
        inTransaction(() -> jdbcTemplate.update(statement, arguments));
    }

    protected static String withoutSpace(String text) {
        return text.replaceAll("\\s", "");
    }

    protected static byte[] export(Consumer<OutputStream> exporter) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.accept(out);
        return out.toByteArray();
    }

    protected static String csv(Consumer<OutputStream> exporter) {
        return new String(export(exporter), StandardCharsets.UTF_8);
    }

    /**
     * The text of every page of the PDF that the exporter writes, without white space (the PDF wraps the text of
     * its narrow cells anywhere).
     */
    protected static String pdfText(Consumer<OutputStream> exporter) throws IOException {
        PdfReader reader = new PdfReader(export(exporter));
        try {
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString().replaceAll("\\s", "");
        } finally {
            reader.close();
        }
    }
}
