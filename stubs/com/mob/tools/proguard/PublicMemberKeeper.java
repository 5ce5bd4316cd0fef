// Stand-in for the maker's obfuscation marker of the same name: an empty marker interface.
package com.mob.tools.proguard;

public interface PublicMemberKeeper {
}
