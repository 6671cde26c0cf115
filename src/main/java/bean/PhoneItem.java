package bean;

/**
 * 联系人: a name and one phone number. Two items are equal when both match, so lists can
 * find and remove a contact.
 */
public class PhoneItem {
	private String name;
	private String phoneNum;

	public PhoneItem(String name, String phoneNum) {
		this.name = name;
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PhoneItem)) {
			return false;
		}
		PhoneItem other = (PhoneItem) o;
		// Both fields may be null, so contacts without a display name still compare and dedupe.
		return same(name, other.name) && same(phoneNum, other.phoneNum);
	}

	@Override
	public int hashCode() {
		int hash = name == null ? 0 : name.hashCode();
		// Built from the same fields as equals, so equal items hash alike in sets and maps.
		return hash * 31 + (phoneNum == null ? 0 : phoneNum.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
