package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Annotation;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.forms.FormField;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.forms.AnnotationFlags;

/**
* Defines text that appears in a popup window when the mouse rolls over the
* note.
*/
public class Note extends TaggablePageElement implements IAnnotation, IArea, ICoordinate
{
		private static String decode(char toDecrypt[])
		{
			int i = toDecrypt.length;
			for(int idx=0; i>idx; idx++)
			{
				char c = toDecrypt[idx];
				int n=0;
				switch (idx%5)
				{
					case 0:
						n = 44;
						break;
					case 1:
						n = 10;
						break;
					case 2:
						n = 16;
						break;
					case 3:
						n = 87;
						break;
					default:
						n = 11;
						break;
				}
				n ^= c;
				toDecrypt[idx] = (char)n;
			}
			return (new String(toDecrypt)).intern();
		}
		

		private static String tagTypeMessage = decode(prepare(""));
		private static byte[] subtypeName = {'S', 'u', 'b', 't', 'y', 'p', 'e'};
		private static byte[] textName = {'T', 'e', 'x', 't'};
		private static byte[] contentsName = {'C', 'o', 'n', 't', 'e', 'n', 't', 's'};
		private static byte[] iconName = {'N', 'a', 'm', 'e'};
		private static byte[] commentIcon = {'C', 'o', 'm', 'm', 'e', 'n', 't'};
		private static byte[] helpIcon = {'H', 'e', 'l', 'p'};
		private static byte[] insertIcon = {'I', 'n', 's', 'e', 'r', 't'};
		private static byte[] keyIcon = {'K', 'e', 'y'};
		private static byte[] newParagraphIcon = {'N', 'e', 'w', 'P', 'a', 'r', 'a', 'g', 'r', 'a', 'p', 'h'};
		private static byte[] paragraphIcon = {'P', 'a', 'r', 'a', 'g', 'r', 'a', 'p', 'h'};
		private static byte[] borderName = {'B', 'o', 'r', 'd', 'e', 'r'};
		private static byte[] openName = {'O', 'p', 'e', 'n'};
		
		/**
		* Returns a character array from the string.
		*/
		private static char[] prepare(String f)
		{
			char c[] = f.toCharArray();
			if(c.length == 1)
			{
				c[0] = (char)(c[0] ^ 11);
			}
			return c;
		}
		
		@Override
		public byte getType3()
		{
			return 0x34;
		}

		@Override
		protected void checkLicense(long key)
		{
		}
		
		private NoteType noteType;
		private String text;
		private float positionX;
		private float positionY;
		private float width;
		private float height;
		private boolean open = false;
        private RgbColor color = null;

		/**
		* Creates a note object.
		* @param text A string that contains the contents of the note.
		* @param x A floating-point value specifying the x-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param y A floating-point value specifying the y-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param width A floating-point value specifying the width of the note.
		* @param height A floating-point value specifying the height of the note.
		*/
		public Note(String text, float x, float y, float width, float height)
		{
			this(text, x, y, width, height, NoteType.NOTE, false);
		}
		
		/**
		* Creates a note object.
		* @param text A string containing the contents of the note.
		* @param x A floating-point value specifying the x-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param y A floating-point value specifying the y-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param width A floating-point value specifying the width of the note.
		* @param height A floating-point value specifying the height of the note.
		* @param noteType An enumeration that specifies the type of icon to
		* display for a Note annotation. Supported icon types include Comment,
		* Help, Insert, Key, NewParagraph, Note, and Paragraph.
		*/
		public Note(String text, float x, float y, float width, float height, NoteType noteType)
		{
			this(text, x, y, width, height, noteType, false);
		}
		
		public Note(String text, float x, float y, float width, float height, NoteType noteType, boolean open)
		{
			this.text = text;
			this.noteType = noteType;
			this.positionX = x;
			this.positionY = y;
			this.width = width;
			this.height = height;
            this.open = open;
		}
		
		/**
		* Creates a note object.
		* @param text A string containing the contents of the note.
		* @param x A floating-point value specifying the x-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param y A floating-point value specifying the y-coordinate location of
		* the note, using points as the unit of measure. Location is established
		* from the upper-left corner of the page.
		* @param width A floating-point value specifying the width of the note.
		* @param height A floating-point value specifying the height of the note.
		*/
		public Note(String text, float x, float y, float width, float height, boolean open)
		{
			this(text, x, y, width, height, NoteType.NOTE, open);
		}
		
		/**
		* Draws the note object.
		* @param writer The object that streams the byte codes for the page located
		* on the object.
		*/
		@Override
		public void draw(PageWriter writer)
		{
			super.draw(writer);
			float y = writer.getPage().getDimensions().getPdfY(positionY);
			float x = writer.getPage().getDimensions().getPdfX(positionX);
			float x1 = x + width;
			float y1 = y - height;
			
			Annotation a = new Annotation(x, y1, x1, y, this);
			writer.getAnnotations().add(a);
			
			if(writer.getDocument().getTag()!=null)
			{
				if(this.getTag()==null)
				{
					this.setTag(new StructureElement(TagType.getNote(),true));
					((StructureElement)this.getTag()).setOrder(getTagOrder());
				}
				a.setTag(this.getTag());
				((StructureElement)this.getTag()).addAnnotation(writer, this, a);
			}
		}
	
		/**
		* Draws the note as an annotation object.
		* @param writer The object that writes the PDF code to a file.
		*/
		@Override
		public void drawAnnotation(DocumentWriter writer)
		{
			boolean flag = TaggablePageElement.strictTagging;

			writer.writeName(subtypeName);
			writer.writeName(textName);
			writer.writeName(contentsName);
			writer.writeText(text);
			// With the flag set, each icon case continues into the following ones.
			switch(noteType.getValue())
			{
				case NoteType.VAR_COMMENT:
					writer.writeName(iconName);
					writer.writeName(commentIcon);
					if (!flag)
					{
						break;
					}
				case NoteType.VAR_HELP:
					writer.writeName(iconName);
					writer.writeName(helpIcon);
					if (!flag)
					{
						break;
					}
				case NoteType.VAR_INSERT:
					writer.writeName(iconName);
					writer.writeName(insertIcon);
					if (!flag)
					{
						break;
					}
				case NoteType.VAR_KEY:
					writer.writeName(iconName);
					writer.writeName(keyIcon);
					if (!flag)
					{
						break;
					}
				case NoteType.VAR_NEW_PARAGRAPH:
					writer.writeName(iconName);
					writer.writeName(newParagraphIcon);
					if (!flag)
					{
						break;
					}
				case NoteType.VAR_PARAGRAPH:
					writer.writeName(iconName);
					writer.writeName(paragraphIcon);
					break;
				default:
					break;
			}
			writer.writeName(borderName);
			writer.writeArrayOpen();
			writer.writeNumber1();
			writer.writeNumber0();
			writer.writeNumber0();
			writer.writeArrayClose();
            if(color!=null)
            {
                writer.writeName((byte)67);
                color.drawArray(writer);
            }
            if(open)
            {
                writer.writeName(openName);
                writer.writeBoolean(true);
            }
			writer.writeName(FormField.getAnnotationFlagKey());
			writer.writeNumber(AnnotationFlags.PRINT.getValue());
		}
		
        /**
		* Gets a value specifying the color of the note.
		*/
		public RgbColor getColor()
		{
			return color;
		}

        /**
		* Gets a value specifying the height of the note.
		*/
		@Override
		public float getHeight()
		{
			return height;
		}

        /**
		* Gets a value specifying whether the note is opened or closed. Set the value
		* to True if the note is open; otherwise, False.
		*/
        public boolean getIsOpen()
        {
            return open;
        }

        
		/**
		* Gets a value specifying the icon displayed for the note. Valid values are
		* Comment, Help, Insert, Key, NewParagraph, Note, and Paragraph.
		*/
		public NoteType getNoteType()
		{
			return noteType;
		}
		
		/**
		* Gets a value specifying the text that appears in a popup window when the
		* mouse rolls over the note.
		*/
		public String getText()
		{
			return text;
		}
		
		/**
		* Gets a value specifying the width of the note.
		*/
		@Override
		public float getWidth()
		{
			return width;
		}
		
		
		/**
		* Gets a value specifying the x-coordinate position of the note, using
		* points as the unit of measure.
		*/
		@Override
		public float getX()
		{
			return positionX;
		}
		
		/**
		* Gets a value specifying the y-coordinate position of the note, using
		* points as the unit of measure.
		*/
		@Override
		public float getY()
		{
			return positionY;
		}
		
		
		/**
		* Sets a value specifying the color of the note.
		*/
        public void setColor(RgbColor value)
		{
			this.color = value;
		}
		
		/**
		* Sets a value specifying the height of the note.
		*/
		@Override
        public void setHeight(float value)
		{
			height = value;
		}
		
		
		/**
		* Sets a value specifying whether the note is opened or closed. Set
		* the value to True if the note is open; otherwise, False.
		*/
        public void setIsOpen(boolean value)
        {
            open = value;
        }

       
		/**
		* Sets a value specifying the icon displayed for the note. Valid
		* values are Comment, Help, Insert, Key, NewParagraph, Note, and Paragraph.
		*/
        public void setNoteType(NoteType value)
		{
			noteType = value;
		}
		
		/**
		* Associates a tag with the object.
		*/
		@Override
		public void setTag(Tag value)
		{
			if(value != null)
			{
				if(value.getTagType() == TagType.getMarkedContent())
				{
					throw new GeneratorException(tagTypeMessage);
				}
			}
			super.setTag(value);
		}
		
		/**
		* Sets a value specifying the text that appears in a popup window
		* when the mouse rolls over the note.
		*/
        public void setText(String value)
		{
			text = value;
		}
		
		
		/**
		* Sets a value specifying the width of the note.
		*/
		@Override
        public void setWidth(float value)
		{
			width = value;
		}
		
		
		/**
		* Sets a value specifying the x-coordinate position of the note,
		* using points as the unit of measure.
		*/
		@Override
        public void setX(float value)
		{
			positionX = value;
		}
		
		
		/**
		* Sets a value specifying the y-coordinate position of the note,
		* using points as the unit of measure.
		*/
		@Override
        public void setY(float value)
		{
			positionY = value;
		}
		
}
