package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 feed 的已加载内容: its atoms and the offset of the next page (blank = no more).
 */
public class CardLink {

	public enum ShowType {
		CARD, LIEFTPIC_LIST, RIGHTPIC_LIST, SPTOPIC, GRID, GRID_NO_TITLE, COMMUNITY
	}

	private List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();
	private String next;

	public List<CardMetaAtom> getAtoms() {
		return atoms;
	}

	public void setAtoms(List<CardMetaAtom> atoms) {
		// A null list is replaced by an empty one, so atoms is never null and size() never throws.
		this.atoms = atoms == null ? new ArrayList<CardMetaAtom>() : atoms;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int atomSize() {
		return atoms.size();
	}

	public int size() {
		return atoms.size();
	}

	public CardMetaAtom getAtom(int index) {
		return atoms.get(index);
	}

	public boolean noMore() {
		return StringUtils.isBlank(next);
	}

	/** 追加下一页, returns the number of atoms added */
	public int append(CardLink page) {
		atoms.addAll(page.getAtoms());
		next = page.getNext();
		return page.atomSize();
	}
}
