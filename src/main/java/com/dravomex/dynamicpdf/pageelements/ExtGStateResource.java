/*
 * Writes one PDF dictionary object holding fill opacity, stroke opacity and a blend mode, all
 * fixed at construction. draw writes each entry as a name key, mostly taken from
 * TransparencyGroup's static getters, followed by its value. getRequiredPdfObjects reports the
 * single object that draw opens and closes.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.io.DocumentWriter;

class ExtGStateResource extends Resource
{
	private final TransparencyGroup group;
	private float fillOpacity=1, strokeOpacity=1;
	private BlendMode blendMode=BlendMode.NORMAL;

	ExtGStateResource(
		TransparencyGroup group,
		float fillOpacity,
		float strokeOpacity,
        BlendMode blendMode)
	{
		this.group = group;
		this.fillOpacity = fillOpacity;
		this.strokeOpacity = strokeOpacity;
		this.blendMode = blendMode;
	}

	@Override
    public void draw(DocumentWriter w)
	{
		w.writeBeginObject();
		w.writeDictionaryOpen();

		// Defining this element as a resource
		w.writeName(text_Type);
		w.writeName(TransparencyGroup.getUnusedKeyA());
        w.writeName(TransparencyGroup.getFillAlphaKey());
        w.writeNumber(strokeOpacity);
        w.writeName(TransparencyGroup.getStrokeAlphaKey());
        w.writeNumber(fillOpacity);
        w.writeName(TransparencyGroup.getBlendModeKey());
        w.writeName(blendMode.getName());
        w.writeName(TransparencyGroup.getUnusedKeyB());
        w.writeBoolean(false);

		w.writeDictionaryClose();
		w.writeEndObject();
	}

	@Override
    public int getRequiredPdfObjects()
	{
		// Must match draw, which writes exactly one begin/end object pair.
		return 1;
	}
}
