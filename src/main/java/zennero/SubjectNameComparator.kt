/*
 * Sorts subject name components by ascending order so the input fields follow that order.
 */
package zennero

import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams

class SubjectNameComparator : Comparator<DSSSignServerParams.SubjectNameComponent> {
    override fun compare(
        o1: DSSSignServerParams.SubjectNameComponent,
        o2: DSSSignServerParams.SubjectNameComponent,
    ): Int {
        return compareValues(o1.order, o2.order)
    }
}
