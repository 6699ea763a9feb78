package com.dravomex.dynamicpdf.merger;

/**
 * The source of a PDF document that is read from a file path.
 */
class StringSource extends DataSource {
    private String filePath;

    /**
     * Only the path is stored; nothing reads or checks the file until open is called.
     */
    StringSource(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Each call makes a new file source for the same path, so a document can be opened more than
     * once.
     */
    @Override
    public ResourceSource open() {
        return new FileDocumentSource(filePath);
    }
}
