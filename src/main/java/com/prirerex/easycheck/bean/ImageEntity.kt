/*
 * Holds the imgs value as a single nullable String, so the list shown in the sample reaches
 * callers as unparsed text.
 */
package com.prirerex.easycheck.bean

/**
 * The sample lists 57 objects whose num values cover 1 to 57 once each, in no set order, and each
 * is paired with an img path. Because num is quoted text, a caller that orders entries must
 * convert it first: compared as strings, "10" comes before "2". A caller wanting the entries as
 * objects must parse imgs itself, since this class declares no nested type for them.
 */
class ImageEntity {
    /**
     * imgs : [{"num":"2","img":"/img.jpg"},{"num":"4","img":"/img.jpg"},{"num":"6","img":"/img.jpg"},{"num":"8","img":"/img.jpg"},{"num":"22","img":"/img.jpg"},{"num":"24","img":"/img.jpg"},{"num":"26","img":"/img.jpg"},{"num":"28","img":"/img.jpg"},{"num":"30","img":"/img.jpg"},{"num":"32","img":"/img.jpg"},{"num":"34","img":"/img.jpg"},{"num":"36","img":"/img.jpg"},{"num":"38","img":"/img.jpg"},{"num":"16","img":"/img.jpg"},{"num":"18","img":"/img.jpg"},{"num":"9","img":"/img.jpg"},{"num":"52","img":"/img.jpg"},{"num":"54","img":"/img.jpg"},{"num":"56","img":"/img.jpg"},{"num":"39","img":"/img.jpg"},{"num":"33","img":"/img.jpg"},{"num":"45","img":"/img.jpg"},{"num":"40","img":"/img.jpg"},{"num":"53","img":"/img.jpg"},{"num":"27","img":"/img.jpg"},{"num":"25","img":"/img.jpg"},{"num":"47","img":"/img.jpg"},{"num":"29","img":"/img.jpg"},{"num":"44","img":"/img.jpg"},{"num":"42","img":"/img.jpg"},{"num":"41","img":"/img.jpg"},{"num":"57","img":"/img.jpg"},{"num":"43","img":"/img.jpg"},{"num":"23","img":"/img.jpg"},{"num":"50","img":"/img.jpg"},{"num":"55","img":"/img.jpg"},{"num":"51","img":"/img.jpg"},{"num":"31","img":"/img.jpg"},{"num":"35","img":"/img.jpg"},{"num":"37","img":"/img.jpg"},{"num":"49","img":"/img.jpg"},{"num":"48","img":"/img.jpg"},{"num":"20","img":"/img.jpg"},{"num":"46","img":"/img.jpg"},{"num":"3","img":"/img.jpg"},{"num":"7","img":"/img.jpg"},{"num":"17","img":"/img.jpg"},{"num":"11","img":"/img.jpg"},{"num":"13","img":"/img.jpg"},{"num":"19","img":"/img.jpg"},{"num":"1","img":"/img.jpg"},{"num":"15","img":"/img.jpg"},{"num":"5","img":"/img.jpg"},{"num":"10","img":"/img.jpg"},{"num":"12","img":"/img.jpg"},{"num":"14","img":"/img.jpg"},{"num":"21","img":"/img.jpg"}]
     */

    var imgs: String? = null


}
