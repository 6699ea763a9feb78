package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.pageelements.Row;
import com.dravomex.dynamicpdf.pageelements.Table;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureNode;
import org.junit.Test;

public class ScratchTableTagTest {
    static void dump(Object n, String ind) {
        if (n instanceof PDStructureElement) {
            PDStructureElement e = (PDStructureElement) n;
            System.out.println(ind + "E[" + e.getStructureType() + "]");
            for (Object k : e.getKids()) dump(k, ind + "  ");
        } else System.out.println(ind + n);
    }
    @Test
    public void dumpTable() throws Exception {
        Document document = new Document();
        document.setTag(new TagOptions());
        Page page = new Page(new PageDimensions(PageSize.A4, PageOrientation.PORTRAIT));
        Table table = new Table(0, 0, 300, 200);
        table.getColumns().add(150);
        table.getColumns().add(150);
        Row header = table.getRows().add(20);
        header.getCells().add("Name");
        header.getCells().add("Value");
        Row row = table.getRows().add(20);
        row.getCells().add("a");
        row.getCells().add("1");
        page.getElements().add(table);
        document.getPages().add(page);
        byte[] bytes = document.draw();
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/tf/scratch/table.pdf"), bytes);
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            for (Object k : pdf.getDocumentCatalog().getStructureTreeRoot().getKids()) dump(k, "");
        }
    }
}
