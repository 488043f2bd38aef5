/*
 * Pairs the executable file with whether it must be started through the system linker, and
 * compares both fields for equality.
 */
package app.xray.core;

import java.io.File;

public final class ResolvedExec {
        public final File file;
        /**
         * resolve sets this true for cached or extracted copies and false for the platform's
         * native library directory.
         */
        public final boolean needsLinker;

        public ResolvedExec(File file, boolean needsLinker) {
            this.file = file;
            this.needsLinker = needsLinker;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ResolvedExec)) {
                return false;
            }
            ResolvedExec resolvedExec = (ResolvedExec) obj;
            return this.file.equals(resolvedExec.file) && this.needsLinker == resolvedExec.needsLinker;
        }

        @Override
        public final int hashCode() {
            // Multiplies the file hash by 31 and adds the boolean hash, matching the two fields
            // compared in equals.
            return Boolean.hashCode(this.needsLinker) + (this.file.hashCode() * 31);
        }

        @Override
        public final String toString() {
            return "Resolved(file=" + this.file + ", needsLinker=" + this.needsLinker + ")";
        }
    }
