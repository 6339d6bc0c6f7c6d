package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Estado y callbacks de la revisión de cuadre de una recepción.
 *
 * @property difCents Diferencia del cuadre, en centavos.
 * @property revisando `true` mientras el operador inspecciona el cuadre.
 * @property pistas Pistas ancladas por línea.
 * @property onToggle Abre/cierra la revisión.
 * @property onCorregir `(lineaId, pista)` al corregir una línea con pista.
 * @property onYaRevise Marca el cuadre como ya revisado.
 * @property bloqueado `true` cuando la revisión está bloqueada.
 */
class RevisionCuadre(
    val difCents: Long,
    val revisando: Boolean,
    val pistas: PistasCuadre,
    val onToggle: () -> Unit,
    val onCorregir: ((Long, PistaLinea) -> Unit)?,
    val onYaRevise: (() -> Unit)? = null,
    val bloqueado: Boolean = false,
) {
    /**
     * Primera pista anclada a alguno de los [ids], o `null` si no se está
     * revisando o ninguno tiene pista.
     */
    fun pistaDe(ids: List<Long>): Pair<Long, PistaLinea>? {
        // While not reviewing, this returns null even when pistas has entries, so no hint is shown
        // outside the review.
        if (!revisando) return null
        // The order of ids decides which hint wins. The first id with a hint is returned and later
        // ones are ignored. An empty list gives null.
        for (id in ids) {
            val pista = pistas.porLinea[id]
            if (pista != null) return id to pista
        }
        return null
    }
}
