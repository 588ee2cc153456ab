/*
 * Persists string key-value pairs in an XML file whose root is a keychains element holding item
 * elements, each with a key attribute and a text value. The file path is the configured directory
 * plus "/" plus the name plus ".xml", so SetFilePath and SetFileName must be called first. Each
 * public keychain operation calls CreateXMLFile to obtain or create the file, parses it fresh with
 * DOM, searches with SerchKeyNode or SerchAndDeleteKeyNode, edits the tree and writes the whole
 * document back with SaveXML. No document is kept between calls, and failures are logged and end
 * in null or no change.
 */
package jp.co.renrero.XmlUtility;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlManager
{
	/**
	 * Base name without extension. A null value becomes the literal text null in the path through
	 * string concatenation, giving null.xml.
	 */
	private String mFileName = null;
	/**
	 * Directory of the file. While it is null, new File throws NullPointerException inside
	 * CreateXMLFile, which is caught and turned into a null result.
	 */
	private String mFileDirectory = null;

	public void SetFileName(String name)
	{
		this.mFileName = name;
	}

	public void SetFilePath(String FileDirectory)
	{
		this.mFileDirectory = FileDirectory;
	}

	//==========================================
	// ファイル操作
	//==========================================
	// ファイルが存在しない場合の新規作成したファイルオブジェクトを取得
    public File CreateXMLFile()
    {
    	// Returns the file after ensuring it exists: missing directories are created with mkdirs,
    	// and a newly created file is seeded with an empty keychains root. An existing file is
    	// returned without checking its content. A failed mkdirs or any exception returns null,
    	// which every caller treats as a signal to stop.
    	try
    	{
    		// ｆイルの生成
    		File xmlfiledir = new File(this.mFileDirectory);
    		if(xmlfiledir.exists() == false)
    		{
    			Log.e("CreateXMLFile",xmlfiledir.getPath() + ": mkdir");
    			if(xmlfiledir.mkdirs() == false)
    			{
    				Log.e("CreateXMLFile",xmlfiledir.getPath() + ":Failed");
    				return null;
    			}
    			Log.e("CreateXMLFile",xmlfiledir.getPath() + ":Success");
    		}
    		File xmlfile = new File(xmlfiledir.getPath() + "/" + this.mFileName + ".xml");
	    	if(xmlfile.exists() == false)
	    	{
	    		Log.e("CreateXMLFile",xmlfile.getPath() + ": createNewFile");
		    	if(xmlfile.createNewFile() == true)
		    	{
		    		Log.e("CreateXMLFile",xmlfile.getPath() + ":Success");
		
		            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		            Document document = dbuilder.newDocument();
		
		            // ルートの作成
		            Element root = document.createElement("keychains");
		            document.appendChild(root);
		
		            // Writing the root before returning makes the new file a parseable document
		            // rather than an empty one, so the callers' parse succeeds.
		            SaveXML(document,xmlfile);
		            return xmlfile;
		    	}
		    	else
		    	{
		    		// After a failed createNewFile, control reaches the shared return below with
		    		// the same File object.
		    		Log.e("CreateXMLFile","Create File Failed");
		    	}
	    	}
	    	Log.e("CreateXMLFile","Created File");
	    	return xmlfile;
    	}
    	catch (Exception e)
    	{
            Log.e("CreateXMLFile", "EXCEPTION");
            e.printStackTrace();
    	}
    	return null;
    }
	//doc情報をxmlファイルに保存
	public void SaveXML(Document doc,File xmlfile)
	{
		try{
	        TransformerFactory tffactory = TransformerFactory.newInstance();
	        Transformer transformer = tffactory.newTransformer();
	    	// A Transformer created with no stylesheet copies the DOM unchanged into the file,
	    	// replacing its previous content. Exceptions are only logged.
	    	transformer.transform(new DOMSource(doc), new StreamResult(xmlfile));
		}catch (Exception e)
    	{
            Log.e("SaveXML", "EXCEPTION");
            e.printStackTrace();
    	}
	}
	// ------------------
	//XMLファイルの中身を表示
	//　＊ファイルがなければ生成
	public void ShowXML()
	{
    	// Parses the file, logs every node through scanNodes, then writes the document back. A
    	// null from CreateXMLFile ends the call quietly.
    	try{
            File f = CreateXMLFile();
            if(f == null)
            {
            	return;
            }

            DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dbuilder.parse(f);
            doc.normalize();
            scanNodes(doc.getChildNodes());
	        SaveXML(doc,f);

    	}catch (Exception e)
    	{
            Log.e("ShowXML", "EXCEPTION");
            e.printStackTrace();
    	}
	}
	// ノードを辿って表示する
	public void scanNodes(NodeList nodeList){
		try{
			Log.e("scanNodes", "nodeList");
	        // Walks the list depth-first, logging each node's name and value and the attributes of
	        // element nodes, and recurses into any node with children. An exception is caught per
	        // call, so it ends only the loop at that level while the outer levels continue.
	        for (int index = 0; index < nodeList.getLength(); index++)
	        {
	            Node n = nodeList.item(index);
	            String nodeName = n.getNodeName();
	            String nodeValue = n.getNodeValue();
	            Log.e("scanNodes", "[" + index + "] Name=" + nodeName + " Value=" + nodeValue);
	            if(Node.ELEMENT_NODE == n.getNodeType()){
	            	NamedNodeMap nodeMap = n.getAttributes();
	            	if(nodeMap != null){
	            		for(int i = 0; i < nodeMap.getLength(); i++){
	            			String attributeName = nodeMap.item(i).getNodeName();
	            			String attributeValue = nodeMap.item(i).getNodeValue();
	            			Log.e("scanNodes", "[" + index + "] attri[" + i + "] Name=" + attributeName + " Value=" + attributeValue);
	            		}
	            	}
	            }
	            if (n.hasChildNodes())
	            {
	                Log.e("scanNodes", "go child");
	                scanNodes(n.getChildNodes());
	                Log.e("scanNodes", "ret child");
	            }
	        }
    	}catch (Exception e)
        {
            Log.e("scanNodes", "EXCEPTION");
            e.printStackTrace();
        }

	}
	// keynameを持つitemNodeを返す
	public Node SerchKeyNode(String keyname,NodeList nodeList) {
		// Treats nodeList.item(0) as the container and scans its direct children for an item
		// element whose key attribute equals keyname, returning the first match. Any child with
		// children is searched by recursing on its child list, where again only that list's first
		// node serves as container. For <item key="a">1</item>, the recursion sees the text node,
		// which has no children, and returns null. An empty list, a childless container, no match
		// or an exception all yield null.
		try{
	        // keychain
	        Node n = null;
	        if(nodeList.getLength() > 0){
	            // keychain
	            n = nodeList.item(0);
	            if (n.hasChildNodes())
	            {
	                // keychain-itemlist
	                NodeList itemlist = n.getChildNodes();

	                // keychain-item
	                for(int i = 0; i < itemlist.getLength(); i++){
	                    n = itemlist.item(i);
	                    if(n != null){
	                    	String nodeName = n.getNodeName();
	        	            Log.e("SerchKeyNode", "itemList" + i + " :" + nodeName);
	                    	// Only element nodes named item are checked for a key attribute.
	                    	// Whitespace text nodes and other elements are skipped here but are
	                    	// still recursed into if they have children.
	                    	if(n.getNodeType() == Node.ELEMENT_NODE && nodeName.equals("item")){
	            	            // keychain-item-attribute
				                NamedNodeMap nodeAttri = n.getAttributes();
				                if(nodeAttri != null){
				                    for(int j = 0; j < nodeAttri.getLength(); j++){
				                    	String attrName = nodeAttri.item(j).getNodeName();
				                    	String attrValue = nodeAttri.item(j).getNodeValue();
			        	                Log.e("SerchKeyNode", "itemList" + i + " :attri" + j + " name:" + attrName + " value:" + attrValue);
				                        if(attrName.equals("key")){
				                            // The comparison is exact and case-sensitive, and
				                            // since equals(null) is false, a null keyname never
				                            // matches.
				                            if(attrValue.equals(keyname)){
				                                return n;
				                            }
				                        }
				                    }
				                }
			                }

                            // keychain-item-child
	                		if(n.hasChildNodes()){
	            	            Log.e("SerchKeyNode", "go child");
	            	            Node ret = SerchKeyNode(keyname,n.getChildNodes());
	            	            Log.e("SerchKeyNode", "ret child");
	            	            if(ret != null){
	            	            	return ret;
	            	            }
			                }
	                    }
	                }
	            }else{
            	    return null;
                }
	        }else{
	        	return null;
	        }
    	}catch (Exception e)
    	{
            Log.e("SerchKeyNode", "EXCEPTION");
            e.printStackTrace();
    	}
		return null;
	}
	/**
	 * Runs the same search as SerchKeyNode, but the matching item is removed from the container,
	 * the first node of the list passed to that call, and is then returned detached.
	 */
	public Node SerchAndDeleteKeyNode(String keyname,NodeList nodeList) {
		try{
	        // keychain
	        Node n = null;
	        Node parentNode = null;
	        if(nodeList.getLength() > 0){
	            // keychain
	            n = nodeList.item(0);
	            // parentNode stays on the container while n moves through its children, so
	            // removeChild targets the node that actually holds the match.
	            parentNode = n;
	            if (n.hasChildNodes())
	            {
	                // keychain-itemlist
	                NodeList itemlist = n.getChildNodes();

	                // keychain-item
	                for(int i = 0; i < itemlist.getLength(); i++){
	                    n = itemlist.item(i);
	                    if(n != null){
	                    	String nodeName = n.getNodeName();
	        	            Log.e("SerchAndDeleteKeyNode", "itemList" + i + " :" + nodeName);
	                    	if(n.getNodeType() == Node.ELEMENT_NODE && nodeName.equals("item")){
	            	            // keychain-item-attribute
				                NamedNodeMap nodeAttri = n.getAttributes();
				                if(nodeAttri != null){
				                    for(int j = 0; j < nodeAttri.getLength(); j++){
				                    	String attrName = nodeAttri.item(j).getNodeName();
				                    	String attrValue = nodeAttri.item(j).getNodeValue();
			        	                Log.e("SerchAndDeleteKeyNode", "itemList" + i + " :attri" + j + " name:" + attrName + " value:" + attrValue);
				                        if(attrName.equals("key")){
				                            if(attrValue.equals(keyname)){
				                            	// The method returns right after removal, so the
				                            	// loop never continues over the shrunken child list,
				                            	// and at most one item per key is removed.
				                            	parentNode.removeChild(n);
				                                return n;
				                            }
				                        }
				                    }
				                }
			                }

                            // keychain-item-child
	                		if(n.hasChildNodes()){
	            	            Log.e("SerchAndDeleteKeyNode", "go child");
	            	            Node ret = SerchAndDeleteKeyNode(keyname,n.getChildNodes());
	            	            Log.e("SerchAndDeleteKeyNode", "ret child");
	            	            if(ret != null){
	            	            	return ret;
	            	            }
			                }
                    	}
	                }
	            }else{
            	    return null;
                }
	        }else{
	        	return null;
	        }
    	}catch (Exception e)
    	{
            Log.e("SerchAndDeleteKeyNode", "EXCEPTION");
            e.printStackTrace();
    	}
		return null;
	}

	//keychain　置き換え
	public void SetKeyChainItem(String key,String item)
	{
		// Updates the value of the item with this key, or appends a new item under the first
		// keychains element, then saves. When a match has children, every text child gets the new
		// value; a match with no children receives one new text node.
		try{
			Log.e("SetKeyChainItem", "key=" + key);
            File f = CreateXMLFile();
            if(f == null)
            {
            	return;
            }
            DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dbuilder.parse(f);
            // normalize merges adjacent text nodes, so an item normally holds a single text child
            // to overwrite or read.
            doc.normalize();

            // getElementsByTagName returns keychains elements in document order, so the container
            // used by the search is the first one, such as the root seeded by CreateXMLFile.
            NodeList nodeList = doc.getElementsByTagName("keychains");
            if(nodeList != null){
            	Log.e("SetKeyChainItem", "start serchkeynode");
            	Node ret = SerchKeyNode(key,nodeList);
            	if(ret != null){
            		Log.e("SetKeyChainItem", "serch success");
            		// 見つかったのでoverwriteする
            		if(ret.hasChildNodes()){
                        NodeList retChildList = ret.getChildNodes();
                        for(int i = 0; i < retChildList.getLength(); i++){
                            Node retchild = retChildList.item(i);
                            if(retchild.getNodeType() == Node.TEXT_NODE){
                            	Log.e("SetKeyChainItem", "text node");
                                retchild.setNodeValue(item);
                            }
                        }
                    }else{
                        ret.appendChild(doc.createTextNode(item));
                    }
            	}else if(nodeList != null){
            		Log.e("SetKeyChainItem", "serch failed");
            		// 見つからなかったのでkeynameの追加
            		Node parentNode = nodeList.item(0);
					Text addItem = doc.createTextNode(item);
					Element addElement = doc.createElement("item");
					parentNode.appendChild(addElement);
		            addElement.setAttribute("key",key);
		            addElement.appendChild(addItem);

            	}

			    // Saves whether the key was updated or added. A parse failure skips the save
			    // because it throws before reaching here.
			    SaveXML(doc,f);
            }

        }catch (Exception e)
        {
            Log.e("SetKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
	}
	//keychain 取得
	public String GetKeyChainItem(String key)
	{
		// Returns the first text child of the matching item. The result is null when the file
		// cannot be made, the key is absent, the item has no text child (as in <item
		// key="a"></item>) or an exception occurs.
		try{
			Log.d("GetKeyChainItem", "key=" + key);
            File f = CreateXMLFile();
            if(f == null)
            {
            	return null;
            }
            DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dbuilder.parse(f);
            doc.normalize();

            NodeList nodeList = doc.getElementsByTagName("keychains");
            if(nodeList != null){
            	Log.d("GetKeyChainItem", "start serchkeynode");
            	Node ret = SerchKeyNode(key,nodeList);
            	if(ret != null){
            		Log.d("GetKeyChainItem", "serch success");
            		// 見つかったのでreturn する
            		if(ret.hasChildNodes()){
                        NodeList retChildList = ret.getChildNodes();
                        for(int i = 0; i < retChildList.getLength(); i++){
                            Node retchild = retChildList.item(i);
                            if(retchild.getNodeType() == Node.TEXT_NODE){
                            	Log.d("GetKeyChainItem", "text node");
                                return retchild.getNodeValue();
                            }
                        }
                    }
            	}
            }
        }catch (Exception e)
        {
            Log.e("GetKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
		return null;
	}

	//keychain　削除
	public void DeleteKeyChainItem(String key)
	{
		try{
			Log.d("DeleteKeyChainItem", "key=" + key);
            File f = CreateXMLFile();
            if(f == null)
            {
            	return;
            }
            DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dbuilder.parse(f);
            doc.normalize();

            NodeList nodeList = doc.getElementsByTagName("keychains");
            if(nodeList != null){
            	Log.d("DeleteKeyChainItem", "start serchkeynode");
            	// Removes at most one item with the key, and the document is saved even when
            	// nothing matched.
            	Node ret = SerchAndDeleteKeyNode(key,nodeList);
            	if(ret != null){
            		Log.d("DeleteKeyChainItem", "serch success");
            	}else{
            		Log.d("DeleteKeyChainItem", "serch failed");
            	}
            	SaveXML(doc,f);
            }
        }catch (Exception e)
        {
            Log.e("DeleteKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
	}
}
