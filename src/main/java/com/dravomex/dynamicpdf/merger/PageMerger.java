/*
 * Copies a range of pages from a source document into a target MergeDocument, together with the
 * document-level parts that MergeOptions switch on. appendPages runs in a fixed order: it opens a
 * reader helper, applies the option-driven catalog and info copies, and appends the pages. It then
 * applies form fields and outlines and finally calls execute on the helper. formFieldMap is built
 * only inside appendPages, so getFormFieldMap returns null before that call or when the source
 * form has no calculation order.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.forms.FormFieldList;

public class PageMerger
{
  private MergeDocument target;
  private PdfDocument source;
  private FormFieldList formFields;
  private MergeOptions options;
  private FormFieldMap formFieldMap = null;

  PageMerger(MergeDocument target, PdfDocument source, MergeOptions options)
  {
    this.target = target;
    this.source = source;
    this.options = options;
  }

  /**
   * Needs the outlines option and a source outline root. With a root outline set in the options,
   * the source's first item goes under it; otherwise it goes at the target's top level.
   */
  private void appendOutlines()
  {
    if (options.getOutlines() && source.getOutlineRoot() != null)
    {
      if (options.getRootOutline() != null && source.getOutlineRoot().getFirst() != null)
      {
        options.getRootOutline().getChildOutlines().add(source.getOutlineRoot().getFirst());

        if (PdfDocument.tracing == 0)
          return;
      }

      if (source.getOutlineRoot().getFirst() != null)
      {
        target.getOutlines().add(source.getOutlineRoot().getFirst());
      }
    }
  }

  public FormFieldMap getFormFieldMap()
  {
    return formFieldMap;
  }

  AppendedPage[] appendPages(int startingAt, int pageCount)
  {
    int trace = PdfDocument.tracing;
    // Opened before any copying and executed only after pages, forms and outlines are appended, so
    // the apply calls in between all use this one helper.
    ResourceSource helper = source.getReader().open();

    if (source.getSecurity() != null)
    {
      // Any source that has a security handler makes the target require a license.
      target.requireLicense(31);
    }

    if (options.getDocumentInfo())
    {
      source.setDocumentInfo(target);
    }

    if (options.getDocumentProperties())
    {
      source.applyVersion(target, helper);
    }

    if (options.getOpenAction())
    {
      source.getCatalog().applyMetadata(target);
    }

    if (options.getPageLabelsAndSections())
    {
      source.getCatalog().applyPageLabels(
        target, helper, startingAt, pageCount);
    }

    if (options.getXmpMetadata())
    {
      source.getCatalog().applyStructureTree(target);
    }

    if (options.getDocumentJavaScript())
    {
      source.getCatalog().applyJavaScripts(target, helper);
    }

    if (options.getEmbeddedFiles())
    {
      source.getCatalog().applyEmbeddedFiles(target, helper);
    }

    if (options.getOutputIntent())
    {
      source.applyInfo(target, helper);
    }

    if (options.getAllOtherData())
    {
      source.getCatalog().applyDocumentInfo(target);
    }

    if (options.getOptionalContentInfo())
    {
      source.getCatalog().applyResources(target, helper);
    }

    if (options.getLogicalStructure())
    {
      source.getCatalog().writePages(
        target, helper, startingAt, pageCount);

      // Tag options are created only when the source catalog has structure pages, the target has
      // accessibility settings and no tag is set yet.
      if (source.getCatalog().getPages() != null && target.getAccessibility() != null)
      {
        if (target.getTag() == null)
        {
          target.setTag(new TagOptions());
        }
      }
    }

    AppendedPage[] output = new AppendedPage[pageCount];

    if (options.getFormFields() && source.getForm() != null)
    {
      // Built only when the source form has a calculation order; otherwise applyTo receives a null
      // map.
      if (source.getForm().getCalculationOrder2() != null)
      {
        formFieldMap = new FormFieldMap();
      }
    }

    // startingAt is one-based. For example, startingAt 3 and pageCount 2 read page indexes 2 and
    // 3.
    int i = startingAt - 1;
    int c = 0;

    if (trace != 0)
    {
      Resource.count++;
    }

    // A pageCount of 0 reads no page and returns an empty array.
    if (trace != 0 || c < pageCount)
    {
      do
      {
        // The same AppendedPage is added to the target and stored in the returned array, in source
        // order.
        output[c] = new AppendedPage(source.getPages().getPdfPage(i), this);
        target.getPages().add(output[c]);
        c++;
        i++;
      } while (c < pageCount);
    }

    if (options.getFormFields() && source.getForm() != null)
    {
      // Runs after every page has been added to the target.
      source.getForm().applyTo(target, formFieldMap, options.getFormsXfaData());
    }

    this.appendOutlines();
    helper.execute();

    return output;
  }

  /**
   * Looks up the target's fields under the root form field name and, if the source form has any
   * fields, initializes the target form from it. The result is cached, but a null result repeats
   * the work on the next call.
   */
  public FormFieldList getFormFields()
  {
    if (formFields == null)
    {
      formFields = target.getFieldsByName(options.getRootFormField());

      if (source.getForm() != null &&
        source.getForm().getFields() != null &&
        source.getForm().getFields().size() > 0)
      {
        target.getForm().initFromPdfForm(source.getForm());
      }
    }

    return formFields;
  }

  /**
   * This and the other include methods report the MergeOptions passed to the constructor.
   */
  boolean includesFormFields()
  {
    return options.getFormFields();
  }

  boolean includesPageAnnotations()
  {
    return options.getPageAnnotations();
  }

  boolean includesAllOtherData()
  {
    return options.getAllOtherData();
  }

  MergeDocument getTarget()
  {
    return target;
  }

  boolean includesLogicalStructure()
  {
    return options.getLogicalStructure();
  }
}
