/*
 * Reads a source document's catalog dictionary once, in the constructor, copying the values of
 * recognised keys into fields and marking each consumed entry not visible; two nested dictionaries
 * are scanned the same way by readResources and readNameDictionary. The apply and write methods
 * then push the stored values into the destination document, each on its own. Keys are matched by
 * the number their NameObject reports, not by text. writePages must run before isNeedsRebuild is
 * read, because the flag is set only while applyAnnotations runs inside writePages.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.OptionalContentConfig;
import com.dravomex.dynamicpdf.PageLayout;
import com.dravomex.dynamicpdf.PageMode;
import com.dravomex.dynamicpdf.StructureTreeRoot;

public class DocumentCatalog {
  private DictionaryObject openAction = null;
  private PdfObject initialPageLayout = null;
  private PdfObject initialPageMode = null;
  private DictionaryObject viewerPreferences = null;
  private DictionaryObject pageLabels = null;
  /**
   * Created on the first applyPageLabels call that finds a labels dictionary, with that call's
   * source, and reused by later calls.
   */
  private SectionBuilder pageLabelsWriter = null;
  private PdfObject pageLayoutName = null;
  private PdfObject pageModeName = null;
  private PdfObject metadata = null;
  private PdfString language = null;
  private IndirectReference structureTree = null;
  private ArrayObject acroForm = null;
  private DictionaryObject documentInfo = null;
  private DictionaryObject javaScripts = null;
  private DictionaryObject embeddedFiles = null;
  private DictionaryObject names = null;
  private DictionaryObject resources = null;
  private ArrayObject fontResources = null;
  private ArrayObject configData = null;
  private DictionaryObject pages = null;
  private DictionaryObject annotations = null;
  /**
   * Set from a boolean in the annotations dictionary during applyAnnotations; stays false until
   * writePages runs, or when that entry is absent.
   */
  private boolean needsRebuild = false;
  /**
   * The resolved catalog dictionary; applyDocumentInfo hands it on after the constructor has
   * hidden the entries it took over.
   */
  private DictionaryObject rootPage = null;

  public DocumentCatalog(ResourceSource source, IndirectReference catalog) {
    // The cast requires the resolved catalog to be a dictionary; anything else throws
    // ClassCastException and ends construction.
    this.rootPage = (DictionaryObject)catalog.resolve(source);
    DictionaryEntry currentEntry = rootPage.getFirstEntry();
    while (currentEntry != null) {
      // Each recognised key stores its value, resolved or raw, and hides the entry; keys with no
      // case stay visible and untouched.
      switch (currentEntry.getKey().getNumber()) {
      case 667615218:
        // A null value returns from the constructor at once, so entries after it are not scanned
        // and their fields stay null.
        if (currentEntry.getValue() instanceof NullToken) {
          return;
        }
        this.pages = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 226870118:
        this.annotations = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      // These two keys are only hidden; their values are not kept.
      case 278342515:
        currentEntry.setVisible(false);
        break;
      case 5479461:
        currentEntry.setVisible(false);
        break;
      case 828408888:
        // Kept unresolved; computePageLayout casts it to NameObject later.
        this.pageLayoutName = currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      case 277119080:
        this.pageModeName = currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      case 3283879:
        this.language = (PdfString)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 739295343:
        this.metadata = currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      // Only an indirect reference is kept; a direct value is still hidden but dropped, leaving
      // structureTree null.
      case 227890501:
        if(currentEntry.getValue() instanceof IndirectReference)
          this.structureTree = (IndirectReference)currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      case 19867219:
        this.viewerPreferences = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 265658970:
        this.initialPageMode = currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      case 822878847:
        this.pageLabels = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 277248371:
        this.openAction = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 1005800483:
        this.acroForm = (ArrayObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 243718515:
        this.documentInfo = (DictionaryObject)currentEntry.getValue().resolve(source);
        // The same dictionary is then scanned for the two keys that fill javaScripts and
        // embeddedFiles.
        this.readNameDictionary(this.documentInfo, source);
        currentEntry.setVisible(false);
        break;
      case 26072939:
        this.initialPageLayout = currentEntry.getValue();
        currentEntry.setVisible(false);
        break;
      case 1067067637:
        this.names = (DictionaryObject)currentEntry.getValue().resolve(source);
        // The resolved dictionary is scanned by readResources for the keys that fill configData,
        // fontResources and resources.
        this.readResources(names, source);
        currentEntry.setVisible(false);
        break;
      default:
        break;
      }
      currentEntry = currentEntry.getNext();
    }
  }

  /**
   * An annotations dictionary always marks the document tagged. setMarked(false) is called when
   * that dictionary is missing, when the rebuild key is absent, or when its value is false.
   * Example: a dictionary holding only the rebuild key set to true leaves previousEntry non-null
   * and needsRebuild true, so setMarked is never called.
   */
  private void applyAnnotations(Document document) {
    DictionaryEntry previousEntry = null;
    if (this.annotations != null) {
      for (DictionaryEntry currentEntry = this.annotations.getFirstEntry();
           currentEntry != null;
           currentEntry = currentEntry.getNext()) {
        switch (currentEntry.getKey().getNumber()) {
        // Collecting is only switched on, and only when the document already has an accessibility
        // root.
        case 665046161:
          if (((BooleanObject)currentEntry.getValue()).getValue() &&
              document.getAccessibility() != null)
            document.getAccessibility().setCollecting(true);
          break;
        case 332726550:
          if (((BooleanObject)currentEntry.getValue()).getValue())
            document.setDisplayDocTitle(true);
          break;
        case 226962113:
          this.needsRebuild = ((BooleanObject)currentEntry.getValue()).getValue();
          if (!needsRebuild)
            document.setMarked(false);
          // Records that the rebuild key was present, which skips the fallback setMarked(false)
          // below.
          previousEntry = currentEntry;
          break;
        default:
          break;
        }
      }
      document.setTaggedFlag(true);
    }
    if (previousEntry == null) {
      document.setMarked(false);
    }
  }

  private void readResources(DictionaryObject namesDict, ResourceSource source) {
    DictionaryEntry currentEntry = namesDict.getFirstEntry();
    while (currentEntry != null) {
      switch (currentEntry.getKey().getNumber()) {
      case 62840922:
        this.configData = (ArrayObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 3944947:
        this.fontResources = (ArrayObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      case 4:
        this.resources = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
        break;
      default:
        break;
      }
      currentEntry = currentEntry.getNext();
    }
  }

  /**
   * The two checks are separate ifs, so each entry is tested against both keys; a repeated key
   * overwrites the earlier value.
   */
  private void readNameDictionary(DictionaryObject nameDict, ResourceSource source) {
    DictionaryEntry currentEntry = nameDict.getFirstEntry();
    while (currentEntry != null) {
      if (currentEntry.getKey().getNumber() == 692974695) {
        this.javaScripts = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
      }
      if (currentEntry.getKey().getNumber() == 555917758) {
        this.embeddedFiles = (DictionaryObject)currentEntry.getValue().resolve(source);
        currentEntry.setVisible(false);
      }
      currentEntry = currentEntry.getNext();
    }
  }

  /**
   * No name, or a name with no case, gives SHOW_NONE; a value that is not a NameObject throws
   * ClassCastException at the cast.
   */
  private PageMode computePageMode() {
    PageMode selectedMode = null;
    if (this.pageModeName == null) {
      selectedMode = PageMode.SHOW_NONE;
    } else {
      switch (((NameObject)this.pageModeName).getNumber()) {
      case 353930651:
        selectedMode = PageMode.SHOW_THUMBNAILS;
        break;
      case 561825891:
        selectedMode = PageMode.SHOW_OUTLINES;
        break;
      case 365844490:
        selectedMode = PageMode.SHOW_NONE;
        break;
      case 622629501:
        selectedMode = PageMode.FULLSCREEN;
        break;
      case 568231786:
        selectedMode = PageMode.SHOW_ATTACHMENTS;
        break;
      case 365843395:
        selectedMode = PageMode.SHOW_OPTIONALCONTENT;
        break;
      default:
        selectedMode = PageMode.SHOW_NONE;
        break;
      }
    }
    return selectedMode;
  }

  /**
   * No name, or a name with no case, gives SINGLE_PAGE; a non-name value throws
   * ClassCastException.
   */
  private PageLayout computePageLayout() {
    PageLayout selectedLayout = null;
    if (pageLayoutName == null) {
      selectedLayout = PageLayout.SINGLE_PAGE;
    } else {
      switch (((NameObject)this.pageLayoutName).getNumber()) {
      case 860503411:
        selectedLayout = PageLayout.TWO_PAGE_LEFT;
        break;
      case 940208855:
        selectedLayout = PageLayout.TWO_COLUMN_LEFT;
        break;
      case 920973321:
        selectedLayout = PageLayout.SINGLE_PAGE;
        break;
      case 950948169:
        selectedLayout = PageLayout.TWO_COLUMN_RIGHT;
        break;
      case 860607602:
        selectedLayout = PageLayout.TWO_PAGE_RIGHT;
        break;
      case 252251009:
        selectedLayout = PageLayout.ONE_COLUMN;
        break;
      default:
        selectedLayout = PageLayout.SINGLE_PAGE;
        break;
      }
    }
    return selectedLayout;
  }

  public DictionaryObject getPages() {
    return this.pages;
  }

  /**
   * The StructureTreeRoot is created before applyAnnotations so its collecting flag can take
   * effect, and only then is the tree built from the pages dictionary using catalogNum and
   * startPage. Without a pages dictionary only the annotation flags are applied.
   */
  public void writePages(Document document, ResourceSource source, int catalogNum,
      int startPage) {
    if (this.pages != null) {
      if (document.getAccessibility() == null)
        document.setAccessibility(new StructureTreeRoot());
      this.applyAnnotations(document);
      document.getAccessibility().buildStructureTree(document, this.pages, source, catalogNum,
          startPage);
    } else
      this.applyAnnotations(document);
  }

  public void applyDocumentInfo(MergeDocument document) {
    document.setRootEntries(this.rootPage);
    document.setMergeSource(this.documentInfo);
    // The language is set only when the catalog had one.
    if (this.language != null) {
      document.setLanguage(this.language.getText());
    }
  }

  /**
   * Each of the three values found by readResources is applied only if present; configData is
   * wrapped in a new OptionalContentConfig and registered through addConfig.
   */
  public void applyResources(MergeDocument document, ResourceSource source) {
    if (this.resources != null) {
      document.getPageLabels().getDefaultConfig().load(resources, source);
    }
    if (this.fontResources != null) {
      document.getPageLabels().getOcgs().load(this.fontResources, source);
    }
    if (this.configData != null) {
      OptionalContentConfig optionalContentConfig = new OptionalContentConfig();
      optionalContentConfig.setListEntries(document, this.configData);
      document.getPageLabels().addConfig(optionalContentConfig);
    }
  }

  public void applyPageLabels(MergeDocument document, ResourceSource source, int catalogNum,
      int startPage) {
    if (this.pageLabels != null) {
      if (this.pageLabelsWriter == null) {
        this.pageLabelsWriter = new SectionBuilder(this.pageLabels, source);
      }
      this.pageLabelsWriter.mergeSections(document, catalogNum, startPage);
    }
  }

  public void applyAcroForm(MergeDocument document, ResourceSource source,
      PdfString acroMinRed, PdfString acroMinYellow) {
    // The stored acroForm array, possibly null, is passed on unchanged with the two strings.
    document.setOutputIntent(source, acroMinRed, acroMinYellow, this.acroForm);
  }

  public DictionaryObject getAnnotations() {
    return this.annotations;
  }

  public void applyMetadata(MergeDocument document) {
    document.setInitialView(this.metadata);
  }

  public void applyJavaScripts(MergeDocument document, ResourceSource source) {
    if (this.javaScripts != null) {
      document.getJavaScripts().merge(this.javaScripts, source);
    }
  }

  public boolean isNeedsRebuild() {
    return needsRebuild;
  }

  public void applyStructureTree(MergeDocument document) {
    // structureTree is null when the catalog entry was missing or not an indirect reference.
    document.setXmpMetadataObject(this.structureTree);
  }

  public void applyEmbeddedFiles(MergeDocument document, ResourceSource source) {
    if (this.embeddedFiles != null) {
      document.getEmbeddedFiles().addPage(this.embeddedFiles, source);
    }
  }

  /**
   * Without a layout name the layout is disabled rather than defaulted, while the page mode is
   * always set, falling back to SHOW_NONE.
   */
  public void applyViewerPreferences(MergeDocument document, ResourceSource source) {
    if (this.pageLayoutName != null) {
      document.setInitialPageLayout(this.computePageLayout());
    } else {
      document.setLayoutEnabled(false);
    }
    document.setInitialPageMode(this.computePageMode());
    if (viewerPreferences != null) {
      document.getViewerPreferences().merge(this.viewerPreferences, source);
    }
  }

  public DictionaryObject getOpenAction() {
    return openAction;
  }

  public PdfObject getInitialPageMode() {
    return initialPageMode;
  }

  public PdfObject getInitialPageLayout() {
    return initialPageLayout;
  }

  PdfObject getViewerPreferences() {
    return this.viewerPreferences;
  }
}
