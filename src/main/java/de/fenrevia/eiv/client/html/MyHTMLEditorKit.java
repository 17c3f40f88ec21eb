package de.fenrevia.eiv.client.html;

import javax.swing.text.html.HTMLEditorKit;

/**
 * EditorKit der Onlinehilfe: stellt die Hilfeseite als HTML dar.
 */
public class MyHTMLEditorKit extends HTMLEditorKit
{
}// end class MyHTMLEditorKit
