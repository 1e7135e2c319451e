/*
 * Builds JasperReports JRXML as plain strings: each static method returns one fragment, and the
 * caller joins them in document order, starting with begin_Report, then begin/end pairs for
 * sections, bands and groups with element fragments in between, and ending with end_Report. Every
 * coordinate and size arrives in twips and is integer-divided by 20 to give points. Summary fields
 * also append variable declarations to the shared static gstrVars, and font lookups read static
 * maps that stay empty until initFontMap runs. Further helpers map RecordSet column types to
 * patterns and classes and turn parameterized SQL into a query with constants in place of its
 * parameter tokens.
 */
package report.util;

import intellsoft.db.RecordSet;

import java.util.HashMap;

import jxl.format.BoldStyle;
import jxl.format.Font;

@SuppressWarnings("unused")
public class XmlJasperUtil {
	
	/**
	 * Divisor applied to every position and size with integer division, so any remainder is
	 * dropped: 1450 twips becomes 72 points, not 72.5.
	 */
	public final static int gcstTwipsPerDot = 20 ;


	/**
	 * Alignment words of the kind the element writers copy verbatim into textAlignment and
	 * verticalAlignment attributes.
	 */
	public static final String HORZ_ALIGN_LEFT = "Left";
	public static final String HORZ_ALIGN_RIGHT = "Right";
	public static final String HORZ_ALIGN_CENTER = "Center";

	public static final String VERT_ALIGN_TOP = "Top";
	public static final String VERT_ALIGN_MIDDLE = "Middle";
	public static final String VERT_ALIGN_BOTTOM = "Bottom";

	
	
	/**
	 * Codes for the summaryFunc argument of writeXMLReportElement_summaryField; each maps to a
	 * calculation name (Count, Sum, Highest, Lowest, Average), and any other value gives Nothing.
	 */
	public final static int
			  SUM_FUNC_COUNT = 1
			, SUM_FUNC_SUM	 = 2
			, SUM_FUNC_MAX	 = 3
			, SUM_FUNC_MIN	 = 4
			, SUM_FUNC_AVG	 = 5
			;	
	
	/**
	 * Codes for summaryType: NONE prints the raw field, GRANDTOTAL, PAGETOTAL and SUBTOTAL declare
	 * a variable that resets per report, page or group, and PAGECOUNT prints the page number.
	 */
	public final static int
			SUM_TYPE_NONE		= 1
			, SUM_TYPE_GRANDTOTAL = 2
			, SUM_TYPE_PAGETOTAL  = 3
			, SUM_TYPE_SUBTOTAL   = 4
			, SUM_TYPE_PAGECOUNT  = 5
			;

	/**
	 * Codes for writeXMLGraphicElement; the four dash and dot styles all produce the same Dotted
	 * pen, and an unknown code falls back to Thin.
	 */
	public final static int 
		LINE_STYLE_TRANSPARENT  = 1
		,LINE_STYLE_SOLID		= 2
		,LINE_STYLE_DASH		= 3
		,LINE_STYLE_DASHDOT		= 4
		,LINE_STYLE_DASHDOTDOT  = 5
		,LINE_STYLE_DOT		    = 6
		;

	
	/**
	 * Maps legacy ".Vn" font names to Unicode family names and is read by
	 * GetUnicodeFontFromVNFont. It is static and shared by all callers, and empty until
	 * initFontMap fills it.
	 */
	public static HashMap<String,String> gColVNFontToUnicodeFont = new HashMap<String,String>();
	/**
	 * Maps keys such as "Arial (TrueType)" to font file names and is read by getFontFileName. It
	 * is static, and every lookup returns null until initFontMap has run.
	 */
	public static HashMap<String,String> fontMap = new HashMap<String,String>();

	/**
	 * Static, so it is shared by every caller and every report built in this class loader. The
	 * caller places it in the report and sets it back to "" before the next one.
	 */
	public static String gstrVars = "";
	
	/**
	 * Builds count tab characters used to indent the generated XML; zero or a negative count gives
	 * an empty string.
	 */
	public static String strTab(int count)
	{
		String strTab = "";
		for(int i=1;i<=count;i++)
			strTab = strTab+"\t";
		return strTab;
	}
	
	/**
	 * The returned text closes the root start tag with ">", so all later fragments become its
	 * children. The report name and the single column are fixed. An orientation of 1 gives
	 * Portrait and any other value gives Landscape. Each size is divided by 20, so a paperWidth of
	 * 11906 twips becomes 595.
	 */
	public static String begin_Report(int leftMargin, int rightMargin, int topMargin, int bottomMargin, int paperSize, int paperWidth, int paperHeight , int printWidth, int orientation)
	{
		String sXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"  ?>\r\n";
		sXML = sXML  + "<jasperReport\r\n"
			+ "xmlns=\"http://jasperreports.sourceforge.net/jasperreports\"\r\n"
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n"
			+ "xsi:schemaLocation=\"http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd\"\r\n"
			;
		sXML = sXML  + strTab(2) + " name=\"ReportName\"\r\n" ;
		 
		sXML = sXML  + strTab(2) + " columnCount=\"1\"\r\n" ;
		sXML = sXML  + strTab(2) + " printOrder=\"Vertical\"\r\n" ;
		sXML = sXML  + strTab(2) + " orientation=\"" +(orientation==1?"Portrait":"Landscape")+"\"\r\n" ;
		sXML = sXML  + strTab(2) + " pageWidth=\""  + paperWidth/gcstTwipsPerDot +"\"\r\n" ;
		sXML = sXML  + strTab(2) + " pageHeight=\"" + paperHeight/gcstTwipsPerDot +"\"\r\n" ;
		sXML = sXML  + strTab(2) + " columnWidth=\"" + printWidth/gcstTwipsPerDot+"\"\r\n" ;
		sXML = sXML  + strTab(2) + " columnSpacing=\"0\"\r\n" ;

		sXML = sXML  + strTab(2) + " leftMargin=\""   + leftMargin/gcstTwipsPerDot +"\"\r\n" ;
		sXML = sXML  + strTab(2) + " rightMargin=\""  + rightMargin/gcstTwipsPerDot +"\"\r\n" ;
		sXML = sXML  + strTab(2) + " topMargin=\""    + topMargin/gcstTwipsPerDot+"\"\r\n" ;
		sXML = sXML  + strTab(2) + " bottomMargin=\"" + bottomMargin/gcstTwipsPerDot+"\"\r\n" ;

		// With an empty data source, every section except detail is still printed.
		sXML = sXML  + strTab(2) + " whenNoDataType=\"AllSectionsNoDetail\"\r\n" ;
		sXML = sXML  + strTab(2) + " isTitleNewPage=\"false\"\r\n" ;
		sXML = sXML  + strTab(2) + " isSummaryNewPage=\"false\">\r\n" ;

		return sXML;
	}
	/**
	 * Must be the last fragment; it closes the root element opened by begin_Report.
	 */
	public static String end_Report()
	{
		String sXML = "</jasperReport>\r\n";
		return sXML;
	}
	/**
	 * Opens a band that end_writeXMLBand must close. The height is converted to points, so 400
	 * twips gives 20.
	 */
	public static String begin_writeXMLBand(int height)
	{
		String bandXML = "";
		bandXML = strTab(3)+ "<band height=\"" + (height/gcstTwipsPerDot) + "\">\r\n";		
		return bandXML;
	}

	public static String end_writeXMLBand()
	{
		return strTab(3)+ "</band>\r\n";
		
	}

	
	/**
	 * Static text element. The box string is inserted verbatim between reportElement and
	 * textElement, so it must be empty or a complete fragment that ends in its own line break. The
	 * font goes through writeXMLFont, which keeps the name as given and adds no pdfFontName.
	 */
	public static String writeXMLReportElement_label(String caption , int x,int y,int w,int h, String hAlign, String vAlign, Font objFont, String box ) {		
			
		String reXML = "";
		
		reXML = reXML   + strTab(4) +"<staticText>\r\n";

		// Unlike the field writer, this reportElement sets no mode or colors.
		reXML = reXML   + strTab(5) +"<reportElement x=\"" + x/gcstTwipsPerDot + "\" y=\"" + y/gcstTwipsPerDot + "\" width=\"" + w/gcstTwipsPerDot + "\" height=\"" + h/gcstTwipsPerDot + "\" />\r\n";	
		
		reXML = reXML 	+ strTab(5) +	box;

		reXML = reXML 	+ strTab(5) 	+   "<textElement textAlignment=\"" + hAlign + "\" verticalAlignment=\"" + vAlign + "\">\r\n" ; 				
		reXML = reXML   + strTab(5)     + writeXMLFont(objFont);
		reXML = reXML   + strTab(5) 	+"</textElement>\r\n";

		reXML = reXML 	+ strTab(5) + "<text><![CDATA[" + caption + "]]></text>\r\n";
		reXML = reXML   + strTab(4) +"</staticText>\r\n";
		return reXML; 	
	}

	/**
	 * The field name goes into $F{...} exactly as passed, whereas the summary and group writers
	 * upper-case it. isBlankWhenNull prints a blank for a null value, and the pattern attribute is
	 * written even when it is empty.
	 */
	public static String writeXMLReportElement_field(String dataField, String dataPattern, String dataClass, int x, int y, int w, int h, String hAlign, String vAlign, Font objFont, String box) {
		
		String reXML = "";
		
		reXML = reXML   + strTab(4) +"<textField pattern=\"" + dataPattern + "\" isBlankWhenNull=\"true\">\r\n";

		reXML = reXML   + strTab(5) +"<reportElement mode=\"Transparent\" x=\"" + x/gcstTwipsPerDot + "\" y=\"" + y/gcstTwipsPerDot + "\" width=\"" + w/gcstTwipsPerDot + "\" height=\"" + h/gcstTwipsPerDot + "\" forecolor=\"#000000\" backcolor=\"#FFFFFF\" />\r\n";
		
		reXML = reXML 	+ strTab(5) +	box;

		reXML = reXML 	+ strTab(5) 	+   "<textElement textAlignment=\"" + hAlign + "\" verticalAlignment=\"" + vAlign + "\" rotation=\"None\" markup=\"none\">\r\n" ;
		reXML = reXML   + strTab(5)     + writeXMLFont(objFont);
		reXML = reXML   + strTab(5) 	+"</textElement>\r\n";

		reXML = reXML 	+ strTab(5) + "<textFieldExpression><![CDATA[$F{" + dataField + "}]]></textFieldExpression>\r\n";
		reXML = reXML   + strTab(4) +"</textField>\r\n";
		return reXML;
	}

	/**
	 * Marks the font bold only when its weight equals jxl's BOLD value. Underline is always
	 * written as false, whatever the font says, and every font is set for PDF embedding with
	 * Identity-H encoding.
	 */
	private static String writeXMLFont(Font objFont)
	{
		String fontName = objFont.getName();
		String teeXML = "";


		teeXML = teeXML + "<font";
		teeXML = teeXML + " fontName=\"" + fontName + "\"";
		
		teeXML = teeXML + " size=\""  + objFont.getPointSize() + "\"";
		teeXML = teeXML + " isBold=\""  + (objFont.getBoldWeight()==BoldStyle.BOLD.getValue() ? "true":"false") + "\"";
		teeXML = teeXML + " isItalic=\"" + (objFont.isItalic()? "true":"false") + "\"";
		teeXML = teeXML + " isUnderline=\"false\"";
		teeXML = teeXML + " isPdfEmbedded =\"true\"";
		teeXML = teeXML + " pdfEncoding =\"Identity-H\"";
		teeXML = teeXML + " isStrikeThrough=\"" + (objFont.isStruckout()?"true":"false")+ "\" />\r\n";
		
		return teeXML;
	}
	/**
	 * For columnHeader or columnFooter, matched case-insensitively, the section already gets an
	 * empty zero-height band here, so the caller passes only the closing call for those. For any
	 * other name, only the start tag is written.
	 */
	public static String begin_writeXMLSection(String sectionName)
	{
		String secXML = "";
								  
		secXML = secXML + strTab(2) +"<"+sectionName+">\r\n";
		if( sectionName.equalsIgnoreCase("columnHeader")||sectionName.equalsIgnoreCase("columnFooter"))
		{
			secXML = secXML + strTab(3) + "<band height=\"0\">\r\n";
			secXML = secXML + strTab(3)  + "</band>\r\n";
		}
		return secXML;
	}

	/**
	 * The name must match the one given to begin_writeXMLSection, or the tags will not pair.
	 */
	public static String end_writeXMLSection(String sectionName)
	{
		String secXML = "";
		secXML = secXML + strTab(2)+ "</"+sectionName+">\r\n";
		return secXML;
	}
	
	/**
	 * Returns the textField XML. For grand-total, page-total and subtotal types it also appends a
	 * matching <variable> to gstrVars, which the caller must place in the report. The text field
	 * refers to that variable by the same name. Example: name "amt" with SUM_FUNC_SUM gives
	 * AMTReportSum, AMTPageSum and AMT_Sum.
	 */
	public static String writeXMLReportElement_summaryField(
		 String name
		,String dataField
		, String dataPattern
		, String dataClass
		, int x, int y, int w, int h
		, String hAlign, String vAlign
		, Font objFont
		, int summaryType
		, int summaryFunc
		, int summaryRunning, String summaryGroup) {		
		
		String reXML = "";
		String strVariableClass = "";
		
		reXML = reXML   
		+ strTab(4) +"<textField";
		reXML = reXML
		+ " isStretchWithOverflow=\"false\"";
		reXML = reXML
		+ " pattern=\"" + dataPattern + "\"";
		reXML = reXML + " isBlankWhenNull=\"true\"";

		// Only an ungrouped page count is evaluated at report end; Jasper then shows the final
		// PAGE_NUMBER, the total page count, on every page. With a group name given, the field
		// shows the current page.
		if(summaryGroup.length() <= 0 && summaryType == SUM_TYPE_PAGECOUNT)
			reXML = reXML + " evaluationTime=\"Report\"";
		reXML = reXML + " hyperlinkType=\"None\">\r\n";
		// The "field" type takes the given mode, converts twips to points and fixes the element
		// relative to the top.
		reXML = reXML 
		+ writeXMLReportElementElement(
				"field","Transparent",x,y,w,h,false
				);
			// The jpField path trims and maps ".Vn" font names and adds a pdfFontName from
			// fontMap, unlike the plain label and field writers.
			reXML = reXML 
			+ writeXMLTextElementElement(hAlign,vAlign, objFont, "jpField");
		reXML = reXML 
	
		 + strTab(4) +"<textFieldExpression";

		String strFieldClass = "";
		// Picks the class: the field's class when a field is named, otherwise Double. Later steps
		// can still override it: PAGECOUNT forces String, COUNT then forces Long, and the total
		// cases force Double for String or Timestamp fields.
		if(dataField.length()>0) 
		{
			strFieldClass = dataClass;
			strVariableClass = strFieldClass;
		}
		else
		{
			strVariableClass = "java.lang.Double";
		}
		
		if(summaryType == SUM_TYPE_PAGECOUNT)
		{
			strVariableClass = "java.lang.String";
		}
		
		String strExpression="",strCalculation="";
		
		// strCalculation is used both as the calculation attribute value and as the suffix of the
		// variable name, so the two always change together.
		switch(summaryFunc)
		{

			case SUM_FUNC_COUNT:
			strCalculation = "Count";
			// This runs after the PAGECOUNT assignment, so COUNT combined with PAGECOUNT gives
			// Long.
			strVariableClass = "java.lang.Long" ;
			break;
			case SUM_FUNC_SUM: 
				strCalculation = "Sum";
			break;
			case SUM_FUNC_MAX:
			strCalculation = "Highest";
			break;
			case SUM_FUNC_MIN:
			strCalculation = "Lowest";
			break;
			case SUM_FUNC_AVG:
			strCalculation = "Average";
			break;
			default:
			strCalculation = "Nothing";
			break;
		}
		switch(summaryType)
		{

			case SUM_TYPE_NONE:
				// A named field is upper-cased, so "amt" gives $F{AMT]. An empty name leaves the
				// textFieldExpression empty.
				if(!dataField.equalsIgnoreCase("")) 
				{
					strExpression = "$F{"+dataField.toUpperCase()+"}";
				}
				else
				{
					strExpression = "";
				}
			
			break;
			case SUM_TYPE_GRANDTOTAL:
				{
					String textExpression = "$F{"+dataField.toUpperCase()+"}" ;

					// A String or Timestamp field value is wrapped in new java.lang.Double(...),
					// and the variable becomes Double even after COUNT set Long. Trace: dataClass
					// java.lang.String with SUM_FUNC_COUNT gives class Double and the expression
					// new java.lang.Double($F{X}).
					if(isNotNumberClass(strFieldClass))
					{
						strVariableClass = "java.lang.Double";
						textExpression = "new java.lang.Double("+textExpression+")" ;
					}
					
					strExpression ="$V{"+name.toUpperCase()+"Report"+strCalculation+"}";
					gstrVars = gstrVars   
					+ strTab(1) +"<variable name=\""+name.toUpperCase()+"Report"+strCalculation+"\"";
					gstrVars = gstrVars   
					+ " class=\""+strVariableClass+"\"";
					gstrVars = gstrVars   
					+ " resetType=\"Report\"";
					gstrVars = gstrVars   
					+ " calculation=\""+strCalculation+"\">\r\n";

					gstrVars = gstrVars   
					+ strTab(2) + "<variableExpression><![CDATA[";
					
					gstrVars = gstrVars + textExpression;
					gstrVars = gstrVars + "]]></variableExpression>\r\n";
					
					gstrVars = gstrVars   
					+ strTab(1) +"</variable>\r\n";
				break;
				}
				
				case SUM_TYPE_PAGETOTAL:
				{
					String textExpression = "$F{"+dataField.toUpperCase()+"}";
					if(isNotNumberClass(strFieldClass))
					{
						strVariableClass = "java.lang.Double";
						textExpression = "new java.lang.Double("+textExpression+")" ;
					}
					
					
					strExpression ="$V{"+name.toUpperCase()+"Page"+strCalculation+"}";

					gstrVars = gstrVars   
					+ strTab(1) +"<variable name=\""+name.toUpperCase()+"Page"+strCalculation+"\"";
					gstrVars = gstrVars   
					+ " class=\""+strVariableClass+"\"";
					gstrVars = gstrVars   
					+ " resetType=\"Page\"";
					gstrVars = gstrVars   
					+ " calculation=\""+strCalculation+"\">\r\n";

					gstrVars = gstrVars   
					+ strTab(2) + "<variableExpression><![CDATA[";

					gstrVars = gstrVars + textExpression;


					gstrVars = gstrVars + "]]></variableExpression>\r\n";

					gstrVars = gstrVars   
					+ strTab(1) +"</variable>\r\n";

				break;
				}
				case SUM_TYPE_SUBTOTAL:
				{
					String textExpression = "$F{"+dataField.toUpperCase()+"}";

					if(isNotNumberClass(strFieldClass))
					{
						strVariableClass = "java.lang.Double";
						textExpression = "new java.lang.Double("+textExpression+")" ;
					}
					
					strExpression ="$V{"+name.toUpperCase()+"_"+strCalculation+"}";
					gstrVars = gstrVars   
					+ strTab(1) +"<variable name=\"" +name.toUpperCase()+"_"+strCalculation+"\"";
					gstrVars = gstrVars   
					+ " class=\"" +strVariableClass+"\"";
					gstrVars = gstrVars   
					+ " resetType=\"Group\"";

					// resetType is always Group here, and resetGroup is written only when a group
					// name is given; it must match the name passed to begin_writeXMLGroup_header.
					if(summaryGroup.length()>0)
						gstrVars = gstrVars   
						+ " resetGroup=\""+summaryGroup+"\"";
					
					gstrVars = gstrVars   
					+" calculation=\""+strCalculation+"\">\r\n";

					gstrVars = gstrVars   
					+ strTab(2) + "<variableExpression><![CDATA[";

					gstrVars = gstrVars + textExpression;
					gstrVars = gstrVars + "]]></variableExpression>\r\n";

					gstrVars = gstrVars   
					+ strTab(1) +"</variable>\r\n";

				
				
				break;
				}
				case SUM_TYPE_PAGECOUNT:
					
					// Shows "1" when PAGE_NUMBER is null and its text otherwise, which is why the
					// class was forced to String.
					strExpression = "$V{PAGE_NUMBER}==null?\"1\":String.valueOf($V{PAGE_NUMBER})";
	
					break;
					
			// Any other summaryType leaves the expression empty and declares no variable.
			default:
		}
		// Uses the same final class that was written into the declared variable, so the text field
		// and its variable always agree.
		reXML = reXML + "  class=\"" +strVariableClass+"\"";
		reXML = reXML + "><![CDATA[";
			reXML = reXML + strExpression;
		reXML = reXML + "]]></textFieldExpression>\r\n";
	
		reXML = reXML + strTab(4) +"</textField>\r\n";
		
		return reXML; 	
		
	}

        /**
         * Chooses a pen from style and weight: a solid line of weight 1 gives Thin, 2 to 4 give
         * 1Point, 5 to 9 give 2Point, and any other weight, including 0 or a negative one, gives
         * 4Point. Fill is always Solid.
         */
        public static String writeXMLGraphicElement(int LineStyle, int LineWeight)
        {
			String geXML = "";
			geXML = strTab(5) + "<graphicElement";
			geXML = geXML + " stretchType=\"NoStretch\""; 
			switch(LineStyle)
			{
			case LINE_STYLE_TRANSPARENT:
				geXML = geXML + " pen=\"None\"";
				break;
			case LINE_STYLE_SOLID:
				switch(LineWeight)
				{
				case 1:
					geXML = geXML + " pen=\"Thin\""; 				
					break;
				case 2:
				case 3:
				case 4:
					geXML = geXML + " pen=\"1Point\""; 				
					break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					geXML = geXML + " pen=\"2Point\""; 				
					break;
				default:
					geXML = geXML + " pen=\"4Point\""; 								
				}
				break;
			case LINE_STYLE_DASH:
			case LINE_STYLE_DASHDOT:
			case LINE_STYLE_DASHDOTDOT:
			case LINE_STYLE_DOT:
				geXML = geXML + " pen=\"Dotted\""; 				
				break;		
			default:
				geXML = geXML + " pen=\"Thin\""; 								
			}
			geXML = geXML + " fill=\"Solid\" />\r\n";
			
			return geXML;		
			
        }
	public static String writeXMLReportElement_line(
		String name 				
	   ,int X1,int Y1,int X2, int Y2
	  
	){
		String reXML = "";
		String strDrt = "";
		
		reXML = reXML   
		+ strTab(4) +"<line direction=\"";

		// The origin is the top-left corner of the box and its size is the absolute difference of
		// the coordinates.
		// TopDown draws from the top-left to the bottom-right, BottomUp from the bottom-left to
		// the top-right. Examples: (0,0)-(100,50) gives TopDown, (0,50)-(100,0) gives BottomUp,
		// and (100,0)-(0,50) gives BottomUp. Equal Y values give TopDown in both branches.
		if(X2>=X1)
		{
			if(Y2>=Y1)
					strDrt = "TopDown";
			else
				strDrt = "BottomUp";
		}
		else
		{
			if(Y2>Y1)
				strDrt = "BottomUp";
			else
				strDrt = "TopDown";
		}
		reXML = reXML   
		+ strDrt+"\">\r\n";

		
		// Trace for (100,0)-(0,50): x=0 and y=0, with width 100 and height 50 twips, which are
		// written as 5 and 2 points after integer division. The "line" type ignores the mode
		// argument and always writes Opaque.
		reXML = reXML 
		+ writeXMLReportElementElement(
				"line","Opaque",Math.min(X1,X2),Math.min(Y1,Y2),Math.abs(X2-X1),Math.abs(Y2-Y1),false
				);
		
		// Every line is solid with weight 1 and so gets a Thin pen. The extra "\r\n" only adds a
		// blank line.
		reXML = reXML + writeXMLGraphicElement(
				LINE_STYLE_SOLID,
				1
				)+"\r\n";

		reXML = reXML + strTab(4) +"</line>\r\n";

		return reXML; 	
		
	}




	private static String Convert_to_UniCode(String sTCVN, boolean jasper, boolean CaseType) {
		return sTCVN;
	}
	
	
	/**
	 * Reads the column type and scale from the RecordSet and matches the type case-insensitively.
	 * A NUMBER with scale above 0 gets "#.#", which shows at most one fractional digit, so 12.345
	 * prints as 12.3. DATE gets a day-first timestamp pattern. VARCHAR2, whole numbers and every
	 * other type get an empty pattern.
	 */
	public static String getPatternFromField(RecordSet rs, String fieldName)
	{
		String fieldType = rs.getColumnDataType(fieldName);
		int fieldScale = rs.getColumnScale(fieldName);
		String tmp ="";
		if (fieldType.equalsIgnoreCase("VARCHAR2"))
		{
			tmp = "";
		}
		else if (fieldType.equalsIgnoreCase("NUMBER"))
		{
			if (fieldScale>0)
			{
				tmp = "#.#";
			}
			else 
			{
				tmp = "";
			}
		}
		else if (fieldType.equalsIgnoreCase("DATE"))
		{
			tmp = "dd/MM/yyyy HH:mm:ss";
		}
		else
		{
			tmp = "";
		}
		return tmp;
		
	}

	/**
	 * VARCHAR2 and unknown types give String, NUMBER gives Double for any scale, and DATE gives
	 * Timestamp. isNotNumberClass treats the String and Timestamp results as non-numeric, which
	 * triggers the Double wrapping in summary totals.
	 */
	public static String getClassByField(RecordSet rs, String fieldName)
	{
		String fieldType = rs.getColumnDataType(fieldName);
		int fieldScale = rs.getColumnScale(fieldName);
		String tmp ="";
		if (fieldType.equalsIgnoreCase("VARCHAR2"))
		{
			tmp = "java.lang.String";
		}
		else if (fieldType.equalsIgnoreCase("NUMBER"))
		{
			if (fieldScale>0){
				tmp = "java.lang.Double";
			}
			else tmp = "java.lang.Double";
		}
		else if (fieldType.equalsIgnoreCase("DATE"))
		{
			tmp = "java.sql.Timestamp";
		}else
			tmp = "java.lang.String";
		
		return tmp;
		
	}

	/**
	 * Passes the name unchanged to ReportConstants.getParamIdFromTypeByParamName and returns its
	 * result.
	 */
	public static String GetParamIdFromLabel(String name) {

		
		return ReportConstants.getParamIdFromTypeByParamName(name);
		
	}
	
	/**
	 * Appends " (TrueType)" before the lookup, so only keys of that form can match: "Arial Bold"
	 * gives ARIALBD.TTF. Keys such as "Global Serif" or "(All res)" names are never reached, and
	 * an unknown name, or any name before initFontMap, gives null, which concatenation later
	 * writes as the text null.
	 */
	public static String getFontFileName(String fontName )
	{
		return fontMap.get(fontName+" (TrueType)");
	}
	/**
	 * Matches case-insensitively and treats only String and Timestamp as non-numeric; every other
	 * value, including "", counts as numeric. A null argument throws NullPointerException.
	 */
	public static boolean isNotNumberClass(String strClassVariable) {
		if(strClassVariable.equalsIgnoreCase("java.lang.String")) return true;
		if(strClassVariable.equalsIgnoreCase("java.sql.Timestamp")) return true;

		else return false;
	}
	
	
	/**
	 * Turns ~ into a single quote and upper-cases the whole query, literals included. Each token
	 * from BPAR_ up to the next space, or to the end, becomes 1=0. Each VPAR token becomes a typed
	 * placeholder: VPARN_ gives 0, VPARC_ gives '', VPARD_ gives a fixed TO_DATE literal, and
	 * anything else gives null. Trace: "where id = vparn_id and bpar_x" becomes "WHERE ID = 0 AND
	 * 1=0".
	 */
	public static String GetDummyExecutableSQL(String insql)
	{
		String sql = insql.replaceAll("~","'");
		sql = sql.toUpperCase();
		int startPos,endPos;
		String paraName;
		
		startPos = sql.indexOf("BPAR_");
		
		while(startPos !=-1)
		{
			endPos = sql.indexOf(" ",startPos);
			if( endPos == 0 || endPos == -1)
				endPos = sql.length();
			System.out.println("BPAR_:"+ startPos + "@" + endPos);
			paraName = sql.substring(startPos, endPos);
			// String.replace swaps every occurrence of the token at once, so a repeated parameter
			// is handled in one pass. The replacement text holds no marker, so the search always
			// moves on and the loop ends.
			sql = sql.replace(paraName,"1=0");
			
			startPos = sql.indexOf("BPAR_");			
		}
	
		startPos = sql.indexOf("VPAR");
		while(startPos !=-1)
		{
			endPos = sql.indexOf(" ",startPos);
			if( endPos == 0 || endPos == -1)
				endPos = sql.length();
			System.out.println("VPAR:"+ startPos + "@" + endPos);
			paraName = sql.substring(startPos, endPos);

			
			if( paraName.indexOf("VPARN_")>=0)
			{
				sql = sql.replace(paraName,"0");
			}
			else if (paraName.indexOf("VPARC_")>=0)
			{
				sql = sql.replace(paraName,"''");				
			}
			else if (paraName.indexOf("VPARD_")>=0)
			{
				sql = sql.replace(paraName,"TO_DATE('01/01/2001 00:00:00','DD/MM/YYYY HH24:MI:SS')");
			}
			else
			{
				sql = sql.replace(paraName,"null");
			}
			
			
			
			
			startPos = sql.indexOf("VPAR");			
		}
	
		
		return sql;

	}
	/**
	 * Writes position attributes only for the types matched below: field, label, shape and image
	 * take the given mode with black on white and a fixed top position, line always uses Opaque,
	 * and SubReport uses Opaque, a light blue background and Float positioning. Any other type
	 * gets only the trailing flags, with no position.
	 */
	public static String writeXMLReportElementElement(
		 String elementType
		,String mode
		,int Left
		,int Top
		,int Width
		,int Height
		,boolean IsChart
	
		) {
		String reeXML = "";
		reeXML = reeXML + strTab(5) + "<reportElement\r\n";
		
		if( elementType.equalsIgnoreCase("field") ||elementType.equalsIgnoreCase("label")
		 || elementType.equalsIgnoreCase("shape") ||elementType.equalsIgnoreCase("image")
		 )
		{
			reeXML = reeXML + strTab(5) + " mode=\"" + mode + "\"\r\n";
			reeXML = reeXML + strTab(5) + " x=\"" + Left/gcstTwipsPerDot+ "\"\r\n";
			reeXML = reeXML + strTab(5) + " y=\"" + Top/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " width=\"" + Width/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " height=\"" + Height/gcstTwipsPerDot+"\""+"\r\n";
			
			if(elementType.equalsIgnoreCase("image")||(elementType.equalsIgnoreCase("shape"))) 
				reeXML = reeXML + strTab(5) + " forecolor=\"#000000\"\r\n";
			else
				reeXML = reeXML + strTab(5) + " forecolor=\"#000000\"\r\n";

			reeXML = reeXML + strTab(5) + " backcolor=\"#FFFFFF\"\r\n";
			reeXML = reeXML + strTab(5) + " positionType=\"FixRelativeToTop\"\r\n";
		}
		else if (elementType.equalsIgnoreCase("line"))
		{
			reeXML = reeXML + strTab(5) + " mode=\"Opaque\""+"\r\n";
			reeXML = reeXML + strTab(5) + " x=\"" + Left/gcstTwipsPerDot+ "\""+"\r\n";			
			reeXML = reeXML + strTab(5) + " y=\"" + Top/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " width=\"" + Width/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " height=\"" + Height/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " forecolor=\"#000000\"\r\n";
			reeXML = reeXML + strTab(5) + " backcolor=\"#FFFFFF\"\r\n";
			reeXML = reeXML + strTab(5) + " positionType=\"FixRelativeToTop\"\r\n";
			
		}
		else if (elementType.equalsIgnoreCase("SubReport"))
		{
			reeXML = reeXML + strTab(5) + " mode=\"Opaque\""+"\r\n";
			reeXML = reeXML + strTab(5) + " x=\"" + Left/gcstTwipsPerDot+ "\""+"\r\n";			
			reeXML = reeXML + strTab(5) + " y=\"" + Top/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " width=\"" + Width/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " height=\"" + Height/gcstTwipsPerDot+"\""+"\r\n";
			reeXML = reeXML + strTab(5) + " forecolor=\"#000000\"\r\n";
			reeXML = reeXML + strTab(5) + " backcolor=\"#99CCFF\"\r\n";
			reeXML = reeXML + strTab(5) + " positionType=\"Float\"\r\n";
		}
		
		// Only isPrintRepeatedValues depends on IsChart, which sets it to false.
		if (IsChart){
			reeXML = reeXML + strTab(5) + " isPrintRepeatedValues=\"false\"\r\n";
		}else
			reeXML = reeXML + strTab(5) + " isPrintRepeatedValues=\"true\"\r\n";
			// This and the next three lines run for every element type whatever IsChart is; only
			// the line above belongs to the else.
			reeXML = reeXML + strTab(5) + " isRemoveLineWhenBlank=\"false\"\r\n";
			reeXML = reeXML + strTab(5) + " isPrintInFirstWholeBand=\"false\"\r\n";
			reeXML = reeXML + strTab(5) + " isPrintWhenDetailOverflows=\"true\"";
			reeXML = reeXML + "/>\r\n";
			
		return reeXML;
	}
	
	
	/**
	 * Names not starting with "." are returned unchanged. Otherwise an "H" right before the first
	 * space, or at the end when there is no usable space, is removed. Examples: ".VnArialH Bold"
	 * becomes ".VnArial Bold" and ".VnTimeH" becomes ".VnTime". An empty name throws
	 * StringIndexOutOfBoundsException at substring(0,1).
	 */
	private static String Trim_H_FromVNFont(String fontName) {
		 
		if(!fontName.substring(0,1).equalsIgnoreCase(".")) 
			return fontName;

		// position of the character just before the first space, or the last character
		int HPos = fontName.indexOf(" ")-1;
		// indexOf returns -1 when there is no space, giving -2, so this falls back to the last
		// character; a space at index 0 or 1 does the same. Trace for ".VnArialH Bold": the space
		// is at 9, HPos is 8, and that character is H.
		if(HPos <1) HPos = fontName.length()-1;
		if(fontName.substring(HPos, HPos+1).equals("H"))
			fontName = fontName.substring(0, HPos)+ fontName.substring(HPos+1);

		return fontName;
	}

	/**
	 * Fills both static maps with put, so a repeat call only overwrites the same keys. fontMap
	 * holds both the plain and the H forms of ".VnArial" and ".VnTime", while field fonts are
	 * trimmed and mapped before the lookup.
	 */
	public static void initFontMap()
	{
		gColVNFontToUnicodeFont.put(".VnArial","Arial");
		gColVNFontToUnicodeFont.put(".VnArial Bold","Arial Bold");
		gColVNFontToUnicodeFont.put(".VnArial Bold Italic","Arial Bold Italic");
		gColVNFontToUnicodeFont.put(".VnArial Italic","Arial Italic");
		gColVNFontToUnicodeFont.put(".VnArial Narrow","Arial Narrow");
		gColVNFontToUnicodeFont.put(".VnArial Narrow Bold","Arial Narrow Bold");
		gColVNFontToUnicodeFont.put(".VnArial Narrow Italic","Arial Narrow Italic");
		gColVNFontToUnicodeFont.put(".VnCourier New","Courier New");
		gColVNFontToUnicodeFont.put(".VnCourier New Bold","Courier New Bold");
		gColVNFontToUnicodeFont.put(".VnCourier New Bold Italic","Courier New Bold Italic");
		gColVNFontToUnicodeFont.put(".VnCourier New Italic","Courier New Italic");
		gColVNFontToUnicodeFont.put(".VnCourier Normal","Courier New");
		gColVNFontToUnicodeFont.put(".VnTime","Times New Roman");
		gColVNFontToUnicodeFont.put(".VnTime Bold","Times New Roman Bold");
		gColVNFontToUnicodeFont.put(".VnTime Bold Italic","Times New Roman Bold Italic");
		gColVNFontToUnicodeFont.put(".VnTime Italic","Times New Roman Italic");

		fontMap.put("Roman (All res)","ROMAN.FON");
		fontMap.put("Script (All res)","SCRIPT.FON");
		fontMap.put("Modern (All res)","MODERN.FON");
		fontMap.put("Small Fonts (VGA res)","SMALLE.FON");
		fontMap.put("Arial (TrueType)","ARIAL.TTF");
		fontMap.put("Arial Bold (TrueType)","ARIALBD.TTF");
		fontMap.put("Arial Bold Italic (TrueType)","ARIALBI.TTF");
		fontMap.put("Arial Italic (TrueType)","ARIALI.TTF");
		fontMap.put("Courier New (TrueType)","COUR.TTF");
		fontMap.put("Courier New Bold (TrueType)","COURBD.TTF");
		fontMap.put("Courier New Bold Italic (TrueType)","COURBI.TTF");
		fontMap.put("Courier New Italic (TrueType)","COURI.TTF");
		fontMap.put("Lucida Console (TrueType)","LUCON.TTF");
		fontMap.put("Lucida Sans Unicode (TrueType)","L_10646.TTF");
		fontMap.put("Times New Roman (TrueType)","TIMES.TTF");
		fontMap.put("Times New Roman Bold (TrueType)","TIMESBD.TTF");
		fontMap.put("Times New Roman Bold Italic (TrueType)","TIMESBI.TTF");
		fontMap.put("Times New Roman Italic (TrueType)","TIMESI.TTF");
		fontMap.put("WingDings (TrueType)","WINGDING.TTF");
		fontMap.put("Symbol (TrueType)","SYMBOL.TTF");

		fontMap.put("Symbol 8\",\"10\",\"12\",\"14\",\"18\",\"24 (VGA res)","SYMBOLE.FON");
		fontMap.put("Verdana (TrueType)","verdana.TTF");
		fontMap.put("Verdana Bold (TrueType)","verdanab.TTF");
		fontMap.put("Verdana Italic (TrueType)","verdanai.TTF");
		fontMap.put("Verdana Bold Italic (TrueType)","verdanaz.TTF");
		fontMap.put("Arial Black (TrueType)","ariblk.TTF");
		fontMap.put("Comic Sans MS (TrueType)","comic.TTF");
		fontMap.put("Comic Sans MS Bold (TrueType)","comicbd.TTF");
		fontMap.put("Impact (TrueType)","impact.TTF");
		fontMap.put("Georgia (TrueType)","georgia.TTF");
		fontMap.put("Georgia Bold (TrueType)","georgiab.TTF");
		fontMap.put("Georgia Bold Italic (TrueType)","georgiaz.TTF");
		fontMap.put("Georgia Italic (TrueType)","georgiai.TTF");
		fontMap.put("Franklin Gothic Medium (TrueType)","Framd.TTF");
		fontMap.put("Franklin Gothic Medium Italic (TrueType)","Framdit.TTF");
		fontMap.put("Palatino Linotype (TrueType)","pala.TTF");
		fontMap.put("Palatino Linotype Bold (TrueType)","palab.TTF");
		fontMap.put("Palatino Linotype Bold Italic (TrueType)","palabi.TTF");
		fontMap.put("Palatino Linotype Italic (TrueType)","palai.TTF");

		fontMap.put("Tahoma Bold (TrueType)","tahomabd.TTF");

		fontMap.put("Trebuchet MS (TrueType)","trebuc.TTF");
		fontMap.put("Trebuchet MS Bold (TrueType)","trebucbd.TTF");
		fontMap.put("Trebuchet MS Bold Italic (TrueType)","trebucbi.TTF");
		fontMap.put("Trebuchet MS Italic (TrueType)","trebucit.TTF");
		fontMap.put("Webdings (TrueType)","webdings.TTF");

		fontMap.put("Estrangelo Edessa (TrueType)","estre.TTF");

		fontMap.put("Gautami (TrueType)","gautami.TTF");
		fontMap.put("Latha (TrueType)","latha.TTF");
		fontMap.put("Mangal (TrueType)","mangal.TTF");
		fontMap.put("Mv Boli (TrueType)","mvboli.TTF");
		fontMap.put("Raavi (TrueType)","raavi.TTF");
		fontMap.put("Shruti (TrueType)","shruti.TTF");
		fontMap.put("Tunga (TrueType)","tunga.TTF");

		fontMap.put("Sylfaen (TrueType)","sylfaen.TTF");

		fontMap.put("WST_Czec (All res)","wst_czec.FON");
		fontMap.put("WST_Engl (All res)","wst_engl.FON");
		fontMap.put("WST_Fren (All res)","wst_fren.FON");
		fontMap.put("WST_Germ (All res)","wst_germ.FON");
		fontMap.put("WST_Ital (All res)","wst_ital.FON");
		fontMap.put("WST_Span (All res)","wst_span.FON");
		fontMap.put("WST_Swed (All res)","wst_swed.FON");
		fontMap.put("Courier 10\",\"12\",\"15 (VGA res)","COURE.FON");
		fontMap.put("MS Sans Serif 8\",\"10\",\"12\",\"14\",\"18\",\"24 (VGA res)","SSERIFE.FON");
		fontMap.put("MS Serif 8\",\"10\",\"12\",\"14\",\"18\",\"24 (VGA res)","SERIFE.FON");

		fontMap.put("Tahoma (TrueType)","TAHOMA.TTF");
		fontMap.put("Microsoft Sans Serif (TrueType)","MICROSS.TTF");
		fontMap.put("Global Monospace","GlobalMonospace.CompositeFont");
		fontMap.put("Global Sans Serif","GlobalSansSerif.CompositeFont");
		fontMap.put("Global Serif","GlobalSerif.CompositeFont");
		fontMap.put("Global User Interface","GlobalUserInterface.CompositeFont");
		fontMap.put("Haettenschweiler (TrueType)","HATTEN.TTF");
		fontMap.put("MS Outlook (TrueType)","OUTLOOK.TTF");
		fontMap.put("Book Antiqua Bold (TrueType)","ANTQUAB.TTF");
		fontMap.put("Book Antiqua Bold Italic (TrueType)","ANTQUABI.TTF");
		fontMap.put("Book Antiqua Italic (TrueType)","ANTQUAI.TTF");

		fontMap.put("Book Antiqua (TrueType)","BKANT.TTF");
		fontMap.put("Bookshelf Symbol 7 (TrueType)","BSSYM7.TTF");
		fontMap.put("MS Reference Sans Serif (TrueType)","REFSAN.TTF");
		fontMap.put("MS Reference Specialty (TrueType)","REFSPCL.TTF");
		fontMap.put("Garamond (TrueType)","GARA.TTF");
		fontMap.put("Garamond Bold (TrueType)","GARABD.TTF");
		fontMap.put("Garamond Italic (TrueType)","GARAIT.TTF");
		fontMap.put("Monotype Corsiva (TrueType)","MTCORSVA.TTF");
		fontMap.put("Bookman Old Style (TrueType)","BOOKOS.TTF");
		fontMap.put("Bookman Old Style Bold (TrueType)","BOOKOSB.TTF");
		fontMap.put("Bookman Old Style Bold Italic (TrueType)","BOOKOSBI.TTF");
		fontMap.put("Bookman Old Style Italic (TrueType)","BOOKOSI.TTF");
		fontMap.put("Calibri (TrueType)","CALIBRI.TTF");
		fontMap.put("Calibri Bold (TrueType)","CALIBRIB.TTF");
		fontMap.put("Calibri Italic (TrueType)","CALIBRII.TTF");
		fontMap.put("Calibri Bold Italic (TrueType)","CALIBRIZ.TTF");
		fontMap.put("Cambria & Cambria Math (TrueType)","CAMBRIA.TTC");
		fontMap.put("Cambria Bold (TrueType)","CAMBRIAB.TTF");
		fontMap.put("Cambria Italic (TrueType)","CAMBRIAI.TTF");
		fontMap.put("Cambria Bold Italic (TrueType)","CAMBRIAZ.TTF");
		fontMap.put("Candara (TrueType)","CANDARA.TTF");
		fontMap.put("Candara Bold (TrueType)","CANDARAB.TTF");
		fontMap.put("Candara Italic (TrueType)","CANDARAI.TTF");

		fontMap.put("Candara Bold Italic (TrueType)","CANDARAZ.TTF");
		fontMap.put("Consolas (TrueType)","CONSOLA.TTF");
		fontMap.put("Consolas Bold (TrueType)","CONSOLAB.TTF");
		fontMap.put("Consolas Italic (TrueType)","CONSOLAI.TTF");

		fontMap.put("Consolas Bold Italic (TrueType)","CONSOLAZ.TTF");
		fontMap.put("Constantia (TrueType)","CONSTAN.TTF");
		fontMap.put("Constantia Bold (TrueType)","CONSTANB.TTF");
		fontMap.put("Constantia Italic (TrueType)","CONSTANI.TTF");
		fontMap.put("Constantia Bold Italic (TrueType)","CONSTANZ.TTF");
		fontMap.put("Corbel (TrueType)","CORBEL.TTF");
		
		fontMap.put("Corbel Bold (TrueType)","CORBELB.TTF");
		fontMap.put("Corbel Italic (TrueType)","CORBELI.TTF");
		fontMap.put("Corbel Bold Italic (TrueType)","CORBELZ.TTF");
		fontMap.put("Segoe UI (TrueType)","SEGOEUI.TTF");
		fontMap.put("Segoe UI Bold (TrueType)","SEGOEUIB.TTF");
		fontMap.put("Segoe UI Italic (TrueType)","SEGOEUII.TTF");
		fontMap.put("Segoe UI Bold Italic (TrueType)","SEGOEUIZ.TTF");
		fontMap.put("Century (TrueType)","CENTURY.TTF");
		fontMap.put("Wingdings 2 (TrueType)","WINGDNG2.TTF");
		fontMap.put("Wingdings 3 (TrueType)","WINGDNG3.TTF");
		fontMap.put("MS Mincho (TrueType)","MSMINCHO.TTF");
		fontMap.put("Arial Narrow (TrueType)","ARIALN.TTF");
		fontMap.put("Arial Narrow Bold (TrueType)","ARIALNB.TTF");
		fontMap.put("Arial Narrow Bold Italic (TrueType)","ARIALNBI.TTF");
		fontMap.put("Arial Narrow Italic (TrueType)","ARIALNI.TTF");
		fontMap.put("Map Symbols (TrueType)","MAPSYM.TTF");
		fontMap.put("MapInfo Cartographic (TrueType)","TTMICG__.TTF");
		fontMap.put("MapInfo Arrows","Ttmiar__.ttf");
		fontMap.put("MapInfo Miscellaneous","Ttmimi__.ttf");
		fontMap.put("MapInfo Oil&Gas","Ttmiog__.ttf");
		fontMap.put("MapInfo Real Estate","Ttmiwe__.ttf");
		fontMap.put("MapInfo Symbols","TTMIOS__.TTF");	
		fontMap.put("MapInfo Transportation","Ttmitc__.ttf");
		fontMap.put("MapInfo Shields","MAPIS___.TTF");	
		fontMap.put("TT Anvers Black (TrueType)","anvers black.ttf");
		fontMap.put("TT Anvers Bold (TrueType)","anvers bold.ttf");
		fontMap.put("TT Anvers (TrueType)","anvers regular.ttf");	
		fontMap.put("CabNet (TrueType)","CABNET.TTF");
		fontMap.put("Kartika (TrueType)","kartika.ttf");
		fontMap.put("Lucida Sans Regular (TrueType)","lsans.ttf");
		fontMap.put("Lucida Sans Demibold Roman (TrueType)","lsansd.ttf");
		
		fontMap.put("Lucida Sans Demibold Italic (TrueType)","lsansdi.ttf");
		fontMap.put("Lucida Sans Italic (TrueType)","lsansi.ttf");
		fontMap.put("MapInfo Real Estate (TrueType)","Ttmire__.ttf");
		fontMap.put("Vrinda (TrueType)","vrinda.ttf");
		
		fontMap.put(".VnArial (TrueType)","VNARIAL.ttf");
		fontMap.put(".VnArialH (TrueType)","VHARIAL.ttf");

		fontMap.put(".VnTime (TrueType)","VNTIME.ttf");
		fontMap.put(".VnTimeH (TrueType)","VHTIME.ttf");
		
		fontMap.put("MT Extra (TrueType)","MTEXTRA.TTF");
		fontMap.put("Nina (TrueType)","nina.ttf");
		fontMap.put("Nina Bold (TrueType)","ninab.ttf");
		fontMap.put("Segoe Condensed","segoe.ttf");
		
		fontMap.put("Segoe Condensed Bold","segoeb.ttf");
		
	}
	
	
	/**
	 * A name not starting with "." is returned as is. For legacy ".Vn" names the map is consulted,
	 * and a name with no entry yields null from HashMap.get. The Times New Roman value applies only when the
	 * lookup throws.
	 */
	private static String GetUnicodeFontFromVNFont(String fontName) {
		String UnicodeFontName;
		// As in Trim_H_FromVNFont, an empty name throws at substring(0,1).
		if(!fontName.substring(0,1).equalsIgnoreCase(".")) 
			return fontName;

		try
		{
			UnicodeFontName = gColVNFontToUnicodeFont.get(fontName);
		}
		catch(Exception e)
		{
			UnicodeFontName = "Times New Roman";
		}
		return UnicodeFontName;
	}

	/**
	 * Only the types "jpField" and "jpParamater", matched case-insensitively as spelled, get the
	 * ".Vn" trimming and mapping. Trace: ".VnArialH Bold" becomes ".VnArial Bold", then "Arial
	 * Bold", then ARIALBD.TTF. An unmapped ".Vn" name leaves fontName null, and it is written as
	 * the text null.
	 */
	private static String writeXMLTextElementElement(
			String Alignment,String VerticalAlignment,Font objFont,String jp_eType)
	{
		
		String fontName = objFont.getName();
		if (jp_eType.equalsIgnoreCase("jpField") ||
			jp_eType.equalsIgnoreCase("jpParamater")) 
		{
			fontName = Trim_H_FromVNFont(fontName);
			fontName = GetUnicodeFontFromVNFont(fontName);
		}
		String pdfFontName = getFontFileName(fontName);
		String teeXML = "";
	
		teeXML = teeXML + strTab(5) + "<textElement";
		teeXML = teeXML + " textAlignment=\"" + Alignment + "\"";
		teeXML = teeXML + " verticalAlignment=\"" + VerticalAlignment + "\"";
		teeXML = teeXML + " lineSpacing=\"Single\" > \r\n";

		teeXML = teeXML + strTab(6) + "<font";
		teeXML = teeXML + " fontName=\"" + fontName+ "\"";
		teeXML = teeXML + " pdfFontName=\"" + pdfFontName + "\"";
		teeXML = teeXML + " size=\""  + objFont.getPointSize() + "\"";
		teeXML = teeXML + " isBold=\""  + (objFont.getBoldWeight()==BoldStyle.BOLD.getValue() ? "true":"false") + "\"";
		teeXML = teeXML + " isItalic=\"" + (objFont.isItalic()? "true":"false") + "\"";
		teeXML = teeXML + " isUnderline=\"false\"";
		teeXML = teeXML + " isPdfEmbedded =\"true\"";
		teeXML = teeXML + " pdfEncoding =\"Identity-H\"";
		teeXML = teeXML + " isStrikeThrough=\"" + (objFont.isStruckout()?"true":"false")+ "\" />\r\n";
		teeXML = teeXML + strTab(5) + "</textElement>\r\n";

		return teeXML;	
		
	}
	/**
	 * Opens the group element, its groupExpression and its groupHeader. The caller then adds
	 * header bands, calls end_writeXMLGroup_header, and must always call begin and
	 * end_writeXMLGroup_footer, since the footer's end call also closes the group. An empty
	 * dataField leaves the group expression empty, and any other value is upper-cased. Subtotal
	 * variables point to this name through resetGroup.
	 */
	public static String begin_writeXMLGroup_header(String name, boolean NewColumn, boolean NewPage,boolean IsRepeating, String dataField)
	{
		
		String strXML = "";			
		
		strXML = strXML+ strTab(2) + "<group ";
		strXML = strXML+ " name=\"" + name + "\"";
		strXML = strXML+ " isStartNewColumn=\"" + (!NewColumn?"false":"true") + "\"";
		strXML = strXML+ " isStartNewPage= \"" + (!NewPage?"false":"true") + "\"";
		strXML = strXML+ " isResetPageNumber=\"false\"";
		strXML = strXML+ " isReprintHeaderOnEachPage=\"" + (!IsRepeating?"false":"true") + "\"";
		strXML = strXML+ " minHeightToStartNewPage=\"0\"";
		strXML= strXML+ " >\r\n";
		strXML = strXML+ strTab(3) + "<groupExpression><![CDATA[\r\n";
		if(!dataField.equalsIgnoreCase(""))
		{
			strXML = strXML+ strTab(3) +"$F{" + dataField.toUpperCase() + "}\r\n";
		}
		strXML = strXML+ strTab(3) +"]]></groupExpression>\r\n";		
		strXML = strXML+ strTab(3) +"<groupHeader>\r\n";		
		return strXML;
	}
	/**
	 * Closes only groupHeader; the group stays open until end_writeXMLGroup_footer.
	 */
	public static String end_writeXMLGroup_header()
	{
		String strXML = "";
		strXML = strXML+ strTab(3) + "</groupHeader>\r\n";		
		return strXML;
	}
	/**
	 * Opens groupFooter; it is needed even for an empty footer, because the matching end call
	 * closes the group as well.
	 */
	public static String begin_writeXMLGroup_footer()
	{
		String strXML = "";
		strXML = strXML+ strTab(3) + "<groupFooter>\r\n";		
		return strXML;
	}
	/**
	 * Closes both groupFooter and group, so it must follow begin_writeXMLGroup_footer.
	 */
	public static String end_writeXMLGroup_footer()
	{
		String strXML = "";
		
		strXML = strXML+ strTab(3) + "</groupFooter>\r\n";
		strXML = strXML+ strTab(2) + "</group>\r\n";		
		return strXML;
	}
}
