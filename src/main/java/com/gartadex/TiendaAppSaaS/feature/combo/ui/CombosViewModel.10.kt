package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

/**
 * Private helpers that build new form states for the combo's components,
 * levels, level figures, the level selectors, the copy-figures flow, saving
 * and save errors.
 */
class CombosViewModel : BaseViewModel() {

    private fun quitarComponenteDe(productoId: Long, presentacionId: Long?, s: ComboFormState) = s.copy(
        componentes = s.componentes.filterNot {
            // Matching uses both ids, so one product in different presentations is kept as
            // separate entries. A null presentacionId matches only entries whose presentacionId is
            // also null.
            it.productoId == productoId && it.presentacionId == presentacionId
        }
    )

    private fun cambiarCantidadDe(productoId: Long, presentacionId: Long?, delta: Double, s: ComboFormState) = s.copy(
        componentes = s.componentes.map { c ->
            if (c.productoId == productoId && c.presentacionId == presentacionId) {
                // Quantity is floored at 1.0, so decrementing never drops a component. For
                // example, 1.5 with delta -1.0 gives 1.0, not 0.5. Only quitarComponenteDe removes
                // an entry.
                c.copy(cantidad = (c.cantidad + delta).coerceAtLeast(1.0))
            } else c
        }
    )

    /**
     * Any edit to a single level clears the list-wide nivelesError.
     */
    private fun mapearNivel(key: String, transform: (NivelForm) -> NivelForm, s: ComboFormState) = s.copy(
        niveles = s.niveles.map { if (it.localKey == key) transform(it) else it },
        nivelesError = null
    )

    private fun agregarNivelEn(s: ComboFormState) = s.copy(
        niveles = s.niveles + nivelVacio(s.unidadMedidaId, s.unidadMedidaLabel),
        nivelesError = null
    )

    private fun quitarNivelPorClave(key: String, s: ComboFormState) = s.copy(
        niveles = s.niveles.filterNot { it.localKey == key }
    )

    private fun actualizarTopeNivel(v: String, n: NivelForm) = n.copy(maxComprable = v, maxComprableError = null)

    private fun actualizarMinimaNivel(v: String, n: NivelForm) = n.copy(minimaCompra = v)

    private fun actualizarPrecioCentsNivel(cents: Long?, n: NivelForm) = n.copy(precioCents = cents, precioError = null)

    private fun alternarPesoPlanoNivel(n: NivelForm) = n.copy(pesoPlano = !n.pesoPlano)

    /**
     * A single key means only one level's name selector can be open at a time.
     */
    private fun abrirSelectorNombreNivel(key: String, s: ComboFormState) = s.copy(
        selectorNombreNivelKey = key
    )

    private fun cerrarSelectorNombreNivel(s: ComboFormState) = s.copy(
        selectorNombreNivelKey = null
    )

    /**
     * The selector stays open here. Closing it is a separate step in
     * cerrarSelectorNombreNivelTras.
     */
    private fun seleccionarNombreNivelEn(u: UnidadMedidaComboResponse, n: NivelForm) = n.copy(
        nombre = labelUnidad(u),
        nombreUnidadId = u.id,
        nombreError = null
    )

    private fun cerrarSelectorNombreNivelTras(s: ComboFormState) = s.copy(
        selectorNombreNivelKey = null
    )

    private fun abrirSelectorUnidadNivel(key: String, s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = key
    )

    private fun cerrarSelectorUnidadNivel(s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = null
    )

    private fun seleccionarUnidadNivelEn(u: UnidadMedidaComboResponse, n: NivelForm) = n.copy(
        unidadMedidaId = u.id,
        unidadMedidaLabel = labelUnidad(u),
        unidadError = null
    )

    private fun cerrarSelectorUnidadNivelTras(s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = null
    )

    private fun pedirFiguraParaNivel(key: String, s: ComboFormState) = s.copy(
        nivelFiguraKey = key
    )

    private fun agregarFiguraANivel(f: FiguraForm, n: NivelForm) = n.copy(
        figuras = n.figuras + f,
        figurasError = null
    )

    /**
     * Drops every figure of that product in the level.
     */
    private fun quitarFiguraDe(productoId: Long, n: NivelForm) = n.copy(
        figuras = n.figuras.filterNot { it.productoId == productoId }
    )

    private fun cambiarFiguraDe(productoId: Long, delta: Double, n: NivelForm) = n.copy(
        figuras = n.figuras.map { f ->
            if (f.productoId == productoId) {
                // Unlike components, a figure's default quantity is floored at 0.0, so a figure
                // can stay in the level with zero quantity.
                f.copy(cantidadDefault = (f.cantidadDefault + delta).coerceAtLeast(0.0))
            } else f
        }
    )

    private fun abrirCopiarFiguras(destKey: String, s: ComboFormState) = s.copy(
        copiarFigurasDestKey = destKey
    )

    private fun cerrarCopiarFiguras(s: ComboFormState) = s.copy(
        copiarFigurasDestKey = null
    )

    /** Appends the source level's figures whose product isn't already in [dest]. */
    private fun copiarFigurasDesde(source: NivelForm, dest: NivelForm): NivelForm {
        // Deduplication is by productoId alone, so a figure already in dest keeps its own quantity
        // and is not overwritten by the source's.
        val existentes = dest.figuras.map { it.productoId }.toSet()
        return dest.copy(figuras = dest.figuras + source.figuras.filterNot { it.productoId in existentes })
    }

    private fun copiarFigurasDesdeTras(s: ComboFormState) = s.copy(
        copiarFigurasDestKey = null
    )

    /** Takes the validated levels and validation errors from [f] into the current state. */
    private fun guardarEstado(f: ComboFormState, s: ComboFormState) = s.copy(
        saveError = null,
        niveles = f.niveles,
        nombreError = f.nombreError,
        unidadError = f.unidadError,
        precioError = f.precioError,
        componentesError = f.componentesError,
        nivelesError = f.nivelesError
    )

    /**
     * Clears only the saving flag, leaving saveError as it is.
     */
    private fun guardarFinalizado(s: ComboFormState) = s.copy(saving = false)

    private fun guardarFinalizadoTras(s: ComboFormState) = s.copy(saving = false)

    private fun errorAlGuardarEstado(mensaje: String?, s: ComboFormState) =
        s.copy(saveError = mensaje)
}
