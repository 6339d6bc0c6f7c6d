package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Every icon below is built together, once, the first time anything touches IconosGartadex, since an
 * object's properties initialize on first access. Later reads return the same ImageVector
 * instances.
 */
object IconosGartadex {

    /**
     * These initializers run top to bottom. Keep the icon declarations above any init code that
     * reads them, or the compiler rejects the read as uninitialized.
     */
    val jabonLavar: ImageVector = icono("jabon_lavar") { dibujarJabonLavar(this) }

    val cloro: ImageVector = icono("cloro") { dibujarCloro(this) }

    val escoba: ImageVector = icono("escoba") { dibujarEscoba(this) }

    val esponja: ImageVector = icono("esponja") { dibujarEsponja(this) }

    val bolsasBasura: ImageVector = icono("bolsas_basura") { dibujarBolsasBasura(this) }

    val shampoo: ImageVector = icono("shampoo") { dibujarShampoo(this) }

    val pastaDental: ImageVector = icono("pasta_dental") { dibujarPastaDental(this) }

    val toallasSanitarias: ImageVector = icono("toallas_sanitarias") { dibujarToallasSanitarias(this) }

    val panales: ImageVector = icono("panales") { dibujarPanales(this) }

    val desodorante: ImageVector = icono("desodorante") { dibujarDesodorante(this) }

    val rasuradora: ImageVector = icono("rasuradora") { dibujarRasuradora(this) }

    val pilas: ImageVector = icono("pilas") { dibujarPilas(this) }

    val recargas: ImageVector = icono("recargas") { dibujarRecargas(this) }

    val candelas: ImageVector = icono("candelas") { dibujarCandelas(this) }

    val fosforos: ImageVector = icono("fosforos") { dibujarFosforos(this) }

    val cigarros: ImageVector = icono("cigarros") { dibujarCigarros(this) }

    val gasCilindro: ImageVector = icono("gas_cilindro") { dibujarGasCilindro(this) }

    // Catalogue lists, assigned in the object's init block.
    private val departamentos: List<IconoCatalogoItem>

    private val categoriasFarmacia: List<IconoCatalogoItem>

    private val categoriasBebidasAbarrotes: List<IconoCatalogoItem>

    private val categoriasDespensa: List<IconoCatalogoItem>

    private val categoriasLimpiezaVarios: List<IconoCatalogoItem>
}
