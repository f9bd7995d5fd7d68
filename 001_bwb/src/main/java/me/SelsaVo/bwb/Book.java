package me.SelsaVo.bwb;

import java.io.Serializable;

import net.minecraft.server.NBTTagCompound;
import net.minecraft.server.NBTTagList;
import net.minecraft.server.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

//class for storing book pages and metadata for use with unsigning, copying and saving the written book
public class Book implements Serializable{
	/**
	 * The fixed serialVersionUID keeps already serialized books readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 4727305565196942314L;
	private String author, title;
	private String[] pages;
	private int amount, typeId;
	//builds the book data from an item stack
	@SuppressWarnings("deprecation")
	public Book(ItemStack bookItem){
		typeId = bookItem.getTypeId();
		amount = bookItem.getAmount();
		//just to be sure
		if ( ((CraftItemStack)bookItem).getHandle().hasTag() ){
			NBTTagCompound bookData = ((CraftItemStack)bookItem).getHandle().tag;
			if(bookItem.getType() == Material.WRITTEN_BOOK){
				//author and title exist only if the book/quill is signed
				author = bookData.getString("author");
				title = bookData.getString("title");
			}else{
				// A book without the written-book type gets an empty author and title, and
				// generateItemStack writes neither back.
				author = "";
				title = "";
			}
			//get the pages
			NBTTagList nPages = bookData.getList("pages");
			//convert to string array
			String[] sPages = new String[nPages.size()];
			for(int i=0; i<nPages.size(); i++){
				// Each entry of the tag's "pages" list becomes one page through its toString text.
				sPages[i] = nPages.get(i).toString();
			}
			pages = sPages;
		}else{
			author = "";
			title = "";
			// Without a tag the book holds one empty page, so saving it still writes one blank
			// line.
			pages = new String[1];
			pages[0] = "";
		}
	}
	
	//everything our book needs right here
	Book(String author, String title, String[] pages, int amount, int type){
		this.author = author;
		this.title = title;
		this.pages = pages;
		this.amount = amount;
		typeId = type;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public String getTitle(){
		return title;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes show in this book and in any Book
	 * built from it.
	 */
	public String[] getPages(){
		return pages;
	}
	
	public int getType(){
		return typeId;
	}
	
	public int getAmount(){
		return amount;
	}
	
	public ItemStack generateItemStack() {
		CraftItemStack newbook = new CraftItemStack(typeId);
	    NBTTagCompound newBookData = new NBTTagCompound();
	    
	    // Author and title are written only for a written book, so building with any other type
	    // drops them.
	    if(newbook.getType() == Material.WRITTEN_BOOK){
	        newBookData.setString("author", author);
	        newBookData.setString("title", title);
	    }

	    NBTTagList nPages = new NBTTagList();
	    for(int i=0; i<pages.length; i++){
	        // Each page's text is used as both the tag name and the tag value.
	        nPages.add(new NBTTagString( pages[i], pages[i]));
	    }
	    newBookData.set("pages", nPages);
	    
	    newbook.getHandle().tag = newBookData;
	    return newbook;
	}
}
