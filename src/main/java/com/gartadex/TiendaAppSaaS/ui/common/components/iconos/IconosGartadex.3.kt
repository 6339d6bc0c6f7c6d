package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Catálogo de iconos de la app. Declara los vectores privados de las entradas del catálogo
 * y arma las listas del catálogo en su inicializador.
 */
object IconosGartadex {

    /**
     * Every color literal in these icons has alpha 0xFF, so each shape is fully opaque. Where two
     * calls overlap, their order decides which one shows, so reordering calls inside an icon
     * changes the picture. The string passed to icono is the same as the id of this icon's entry
     * in init ("medicamentos" here). Keep the two equal when renaming either.
     */
    private val medicamentos: ImageVector = icono("medicamentos") {
        // The icons share one set of blues, written out as literals: 0xFF123A7D, 0xFF1A57B8,
        // 0xFF2E86D1, 0xFF6EC6F0, 0xFFBFE2F5, 0xFFD7F0FB and 0xFFE8FBFF. There is no shared
        // constant in this object, so changing a shade means editing every occurrence.
        linea(17f, 17f, 46f, 47f, Color(0xFF123A7D), width = 11f)
        linea(46f, 17f, 17f, 47f, Color(0xFF2E86D1), width = 11f)
        linea(32f, 14f, 32f, 50f, Color(0xFFE8FBFF), width = 7f)
        linea(14f, 32f, 50f, 32f, Color(0xFFE8FBFF), width = 7f)
        // Centered on (32, 32), where the two width-7 lines above cross. Both of those lines run
        // from 14 to 50, and (14 + 50) / 2 = 32. Moving either line off 32 leaves this dot off the
        // crossing.
        circulo(32f, 32f, 6f, Color(0xFF1A57B8))
    }

    private val cuidadoPersonal: ImageVector = icono("cuidado_personal") {
        linea(17f, 20f, 48f, 47f, Color(0xFF2E86D1), width = 12f)
        linea(48f, 20f, 17f, 47f, Color(0xFF6EC6F0), width = 12f)
        circulo(42f, 36f, 11f, Color(0xFFE8FBFF))
        circulo(53f, 49f, 11f, Color(0xFFE8FBFF))
        circulo(15f, 14f, 11f, Color(0xFF2E86D1))
    }

    private val vitaminas: ImageVector = icono("vitaminas") {
        recorteRedondo(18f, 24f, 18f, 34f, Color(0xFF123A7D))
        linea(18f, 24f, 36f, 24f, Color(0xFFD7F0FB), width = 6f)
        linea(27f, 16f, 27f, 32f, Color(0xFFD7F0FB), width = 6f)
        moneda(38f, 27f, 24f, 35f, Color(0xFF6EC6F0))
        circulo(56f, 13f, 6f, Color(0xFF1A57B8))
        circulo(62f, 25f, 5f, Color(0xFF2E86D1))
        circulo(50f, 24f, 4f, Color(0xFF123A7D))
    }

    private val bebidas: ImageVector = icono("bebidas") {
        botella(23f, 12f, 18f, 44f, Color(0xFF1A57B8))
        recorteRedondo(31f, 16f, 3f, 14f, Color(0xFFBFE2F5))
        burbuja(30f, 26f, 47f, 24f, maxLines = 2, outlineColor = Color(0xFF6EC6F0), service = false)
        circulo(37f, 41f, 11f, Color(0xFF2E86D1))
        moneda(48f, 14f, 24f, 35f, Color(0xFF6EC6F0))
        moneda(50f, 35f, 21f, 29f, Color(0xFFD7F0FB))
    }

    private val granosBasicos: ImageVector = icono("granos_basicos") {
        carga(8f, 29f, 50f, 23f, Color(0xFFD7F0FB))
        linea(8f, 29f, 58f, 29f, Color(0xFF123A7D), width = 5f)
        // These four circles sit at the same y and step 11 units along x (18, 29, 40, 51). They
        // run through the blues from darkest to lightest; adding a fifth circle keeps the pattern
        // only at x = 62.
        circulo(18f, 38f, 5f, Color(0xFF123A7D))
        circulo(29f, 38f, 5f, Color(0xFF1A57B8))
        circulo(40f, 38f, 5f, Color(0xFF2E86D1))
        circulo(51f, 38f, 5f, Color(0xFF6EC6F0))
        // The four hoja calls are mirrored pairs. The outer pair uses rotations -24 and 24 and
        // shares the trailing numbers 16, 23. The inner pair uses -18 and 18 and shares 22, 19.
        // Change both members of a pair together, or the group stops being symmetric.
        hoja(10f, 29f, 16f, 23f, Color(0xFF2E86D1), rotation = -24f)
        hoja(22f, 25f, 22f, 19f, Color(0xFF6EC6F0), rotation = 18f)
        hoja(37f, 26f, 22f, 19f, Color(0xFF1A57B8), rotation = -18f)
        hoja(52f, 29f, 16f, 23f, Color(0xFF2E86D1), rotation = 24f)
    }

    private val enlatados: ImageVector = icono("enlatados") {
        carga(13f, 35f, 39f, 16f, Color(0xFFD7F0FB))
        linea(12f, 36f, 52f, 36f, Color(0xFF2E86D1), width = 5f)
        linea(13f, 43f, 51f, 43f, Color(0xFF123A7D), width = 5f)
        linea(42f, 10f, 30f, 27f, Color(0xFF6EC6F0), width = 6f)
        linea(45f, 35f, 35f, 52f, Color(0xFF6EC6F0), width = 6f)
        // This line ends at (60, 47), and the next one starts there, so the two strokes meet.
        // Moving that point means editing both calls.
        linea(50f, 34f, 60f, 47f, Color(0xFF6EC6F0), width = 6f)
        linea(60f, 47f, 60f, 34f, Color(0xFF6EC6F0), width = 6f)
    }

    private val snacks: ImageVector = icono("snacks") {
        bolsa(13f, 11f, 36f, 44f, Color(0xFF2E86D1), Color(0xFF123A7D))
        recorteRedondo(18f, 16f, 5f, 27f, Color(0xFFD7F0FB))
        moneda(29f, 31f, 17f, 24f, Color(0xFFBFE2F5))
        circulo(37f, 20f, 6f, Color(0xFF6EC6F0))
        circulo(42f, 28f, 5f, Color(0xFF1A57B8))
        circulo(34f, 31f, 4f, Color(0xFF2E86D1))
    }

    private val lacteos: ImageVector = icono("lacteos") {
        botella(21f, 15f, 18f, 44f, Color(0xFFD7F0FB))
        recorteRedondo(29f, 20f, 2f, 15f, Color(0xFF6EC6F0))
        linea(20f, 31f, 41f, 31f, Color(0xFF1A57B8), width = 5f)
        linea(20f, 40f, 40f, 40f, Color(0xFF2E86D1), width = 4f)
        // These three lines form a chain. (44, 21) ends the first and starts the second. (58, 64)
        // starts the third, one unit from the second line's end at (59, 64).
        linea(30f, 7f, 44f, 21f, Color(0xFF1A57B8), width = 8f)
        linea(44f, 21f, 59f, 64f, Color(0xFF2E86D1), width = 7f)
        linea(58f, 64f, 49f, 58f, Color(0xFFD7F0FB), width = 5f)
    }

    private val limpiezaHogar: ImageVector = icono("limpieza_hogar") {
        cuboRedondo(14f, 29f, 23f, 27f, Color(0xFF2E86D1))
        recorteRedondo(17f, 33f, 17f, 18f, Color(0xFFBFE2F5))
        linea(25f, 29f, 25f, 7f, Color(0xFF1A57B8), width = 5f)
        linea(50f, 11f, 64f, 39f, Color(0xFF6EC6F0), width = 6f)
        linea(43f, 22f, 54f, 48f, Color(0xFF1A57B8), width = 6f)
    }

    private val res: ImageVector = icono("res") {
        gota(34f, 9f, 23f, 35f, Color(0xFF1A57B8))
        circulo(22f, 35f, 7f, Color(0xFFBFE2F5))
        circulo(45f, 35f, 7f, Color(0xFF6EC6F0))
        recorteRedondo(26f, 20f, 3f, 11f, Color(0xFFE8FBFF))
        recorteRedondo(39f, 20f, 3f, 11f, Color(0xFFE8FBFF))
    }

    private val cerdo: ImageVector = icono("cerdo") {
        // No outlineColor is passed, unlike the burbuja calls in bebidas and embutidos, so this
        // one uses whatever default burbuja has. The same holds for the call in pollo.
        burbuja(7f, 16f, 47f, 35f, maxLines = 2, service = false)
        circulo(32f, 35f, 24f, Color(0xFFD7F0FB), Color(0xFF123A7D))
        circulo(20f, 33f, 4f, Color(0xFF123A7D))
        circulo(45f, 33f, 4f, Color(0xFF123A7D))
        recorteRedondo(28f, 42f, 8f, 5f, Color(0xFFBFE2F5))
        linea(12f, 48f, 7f, 57f, Color(0xFF1A57B8), width = 5f)
        linea(52f, 48f, 58f, 57f, Color(0xFF1A57B8), width = 5f)
    }

    private val pollo: ImageVector = icono("pollo") {
        burbuja(8f, 21f, 47f, 35f, maxLines = 2, service = false)
        circulo(23f, 38f, 14f, Color(0xFFD7F0FB))
        circulo(29f, 43f, 4f, Color(0xFF123A7D))
        circulo(43f, 36f, 7f, Color(0xFF2E86D1))
        linea(33f, 10f, 51f, 20f, Color(0xFFD7F0FB), width = 7f)
        linea(19f, 48f, 11f, 60f, Color(0xFF1A57B8), width = 5f)
        linea(38f, 48f, 47f, 60f, Color(0xFF1A57B8), width = 5f)
    }

    private val embutidos: ImageVector = icono("embutidos") {
        // The two burbuja calls differ only in their second argument, 13 versus 43. That is 30
        // apart, the same 30 both pass as their fourth argument. The atravieza calls below are
        // offset to match, by (32, 30).
        burbuja(13f, 13f, 39f, 30f, maxLines = 2, outlineColor = Color(0xFF123A7D), service = false)
        burbuja(13f, 43f, 39f, 30f, maxLines = 2, outlineColor = Color(0xFF123A7D), service = false)
        linea(24f, 13f, 24f, 52f, Color(0xFFBFE2F5), width = 4f)
        linea(40f, 13f, 40f, 52f, Color(0xFFBFE2F5), width = 4f)
        linea(13f, 33f, 52f, 33f, Color(0xFF6EC6F0), width = 4f)
        atravieza(10f, 9f, 13f, 29f, Color(0xFFD7F0FB))
        atravieza(42f, 39f, 13f, 29f, Color(0xFFD7F0FB))
    }

    private val mariscos: ImageVector = icono("mariscos") {
        gota(10f, 35f, 45f, 36f, Color(0xFFD7F0FB))
        linea(51f, 35f, 65f, 52f, Color(0xFF2E86D1), width = 8f)
        linea(51f, 52f, 65f, 35f, Color(0xFF6EC6F0), width = 8f)
        ojo(23f, 32f, 5f, Color(0xFF123A7D))
        linea(24f, 42f, 43f, 37f, Color(0xFF6EC6F0), width = 4f)
        linea(32f, 30f, 40f, 47f, Color(0xFF6EC6F0), width = 4f)
    }

    private val pan: ImageVector = icono("pan") {
        recorteRedondo(10f, 30f, 45f, 30f, Color(0xFFD7F0FB))
        recorteRedondo(23f, 15f, 38f, 22f, Color(0xFF6EC6F0))
        // These two lines meet at (34, 55). Their outer ends, (24, 45) and (46, 45), share the
        // same y, so the shape stays level only if both are moved together.
        linea(24f, 45f, 34f, 55f, Color(0xFF1A57B8), width = 5f)
        linea(34f, 55f, 46f, 45f, Color(0xFF1A57B8), width = 5f)
        circulo(29f, 36f, 4f, Color(0xFF123A7D))
        circulo(44f, 36f, 4f, Color(0xFF123A7D))
    }

    private val reposteria: ImageVector = icono("reposteria") {
        recorteRedondo(10f, 31f, 45f, 33f, Color(0xFFD7F0FB))
        recorteRedondo(22f, 17f, 23f, 25f, Color(0xFF6EC6F0))
        // Chain of two lines joined at (33, 17).
        linea(33f, 7f, 33f, 17f, Color(0xFF1A57B8), width = 5f)
        linea(33f, 17f, 52f, 26f, Color(0xFF6EC6F0), width = 6f)
        circulo(52f, 36f, 7f, Color(0xFF2E86D1))
        circulo(33f, 41f, 6f, Color(0xFF2E86D1))
        circulo(20f, 35f, 6f, Color(0xFF2E86D1))
    }

    private val papeleria: ImageVector = icono("papeleria") {
        recorteRedondo(17f, 19f, 39f, 30f, Color(0xFFE8FBFF), Color(0xFF1A57B8))
        linea(24f, 28f, 44f, 28f, Color(0xFF1A57B8), width = 4f)
        linea(24f, 37f, 39f, 37f, Color(0xFF2E86D1), width = 4f)
        linea(24f, 46f, 36f, 46f, Color(0xFFBFE2F5), width = 4f)
        // The two wide pencil lines run parallel, each covering 21 units in x and 21 in y. Each of
        // the two short lines below starts at one of their ends: (63, 34) and (58, 39).
        linea(42f, 13f, 63f, 34f, Color(0xFFD7F0FB), width = 8f)
        linea(37f, 18f, 58f, 39f, Color(0xFF1A57B8), width = 8f)
        // 0xFFC39A1B is the one non-blue accent. It is shared by papeleria, accesoriosModa,
        // herramientas, electrico and construccion.
        linea(63f, 34f, 70f, 27f, Color(0xFFC39A1B), width = 6f)
        linea(58f, 39f, 47f, 50f, Color(0xFF6EC6F0), width = 5f)
    }

    private val escolar: ImageVector = icono("escolar") {
        recorteRedondo(12f, 25f, 48f, 35f, Color(0xFFBFE2F5))
        linea(12f, 44f, 60f, 44f, Color(0xFF1A57B8), width = 4f)
        recorteRedondo(27f, 17f, 34f, 20f, Color(0xFF2E86D1))
        linea(39f, 8f, 39f, 45f, Color(0xFFD7F0FB), width = 3f)
        linea(18f, 54f, 16f, 65f, Color(0xFF1A57B8), width = 4f)
        linea(54f, 54f, 56f, 65f, Color(0xFF1A57B8), width = 4f)
        linea(24f, 61f, 49f, 61f, Color(0xFF123A7D), width = 4f)
    }

    private val oficina: ImageVector = icono("oficina") {
        recorteRedondo(9f, 14f, 43f, 27f, Color(0xFFBFE2F5), Color(0xFF123A7D))
        recorteRedondo(18f, 22f, 25f, 10f, Color(0xFFE8FBFF))
        linea(31f, 41f, 44f, 45f, Color(0xFF6EC6F0), width = 5f)
        linea(22f, 56f, 56f, 56f, Color(0xFF1A57B8), width = 4f)
        gota(45f, 23f, 15f, 34f, Color(0xFF6EC6F0))
    }

    private val ropa: ImageVector = icono("ropa") {
        linea(39f, 12f, 31f, 20f, Color(0xFF2E86D1), width = 4f)
        linea(25f, 12f, 33f, 20f, Color(0xFF2E86D1), width = 4f)
        // The next six lines draw a closed outline through (12, 18), (24, 10), (40, 10), (52, 18),
        // (46, 41), (18, 41) and back to (12, 18). Each corner appears in two calls, so moving one
        // corner means editing both.
        linea(12f, 18f, 24f, 10f, Color(0xFF123A7D), width = 4f)
        linea(12f, 18f, 18f, 41f, Color(0xFF1A57B8), width = 6f)
        linea(24f, 10f, 40f, 10f, Color(0xFF6EC6F0), width = 4f)
        linea(40f, 10f, 52f, 18f, Color(0xFF123A7D), width = 4f)
        linea(52f, 18f, 46f, 41f, Color(0xFF1A57B8), width = 6f)
        linea(18f, 41f, 46f, 41f, Color(0xFF2E86D1), width = 6f)
        linea(32f, 31f, 32f, 60f, Color(0xFFD7F0FB), width = 4f)
    }

    private val calzado: ImageVector = icono("calzado") {
        linea(13f, 38f, 18f, 15f, Color(0xFF1A57B8), width = 9f)
        linea(28f, 35f, 31f, 17f, Color(0xFF2E86D1), width = 8f)
        linea(43f, 40f, 49f, 18f, Color(0xFF2E86D1), width = 8f)
        linea(18f, 15f, 31f, 17f, Color(0xFF123A7D), width = 5f)
        recorteRedondo(18f, 29f, 16f, 30f, Color(0xFF6EC6F0))
        linea(12f, 50f, 52f, 50f, Color(0xFF1A57B8), width = 6f)
        linea(14f, 59f, 50f, 59f, Color(0xFF123A7D), width = 6f)
    }

    private val accesoriosModa: ImageVector = icono("accesorios_moda") {
        // The first four lines form a closed loop: (32, 13), (13, 32), (36, 55), (55, 36), back to
        // (32, 13). The last line of this icon also starts at (32, 13), so moving that corner
        // touches three calls.
        linea(32f, 13f, 13f, 32f, Color(0xFF1A57B8), width = 5f)
        linea(13f, 32f, 36f, 55f, Color(0xFF2E86D1), width = 5f)
        linea(36f, 55f, 55f, 36f, Color(0xFF6EC6F0), width = 5f)
        linea(55f, 36f, 32f, 13f, Color(0xFF2E86D1), width = 5f)
        // 0xFFFFD37A appears only in this icon.
        circulo(32f, 34f, 8f, Color(0xFFFFD37A))
        linea(32f, 13f, 29f, 3f, Color(0xFFC39A1B), width = 4f)
    }

    private val herramientas: ImageVector = icono("herramientas") {
        recorteRedondo(20f, 10f, 23f, 20f, Color(0xFFBFE2F5))
        linea(31f, 26f, 51f, 46f, Color(0xFF6EC6F0), width = 7f)
        atravieza(38f, 34f, 25f, 12f, Color(0xFF2E86D1))
        linea(18f, 48f, 44f, 22f, Color(0xFFC39A1B), width = 6f)
        recorteRedondo(13f, 42f, 14f, 14f, Color(0xFF1A57B8))
    }

    private val electrico: ImageVector = icono("electrico") {
        circulo(32f, 31f, 19f, Color(0xFFBFE2F5))
        // These four lines form a chain: (39, 6), (22, 27), (38, 27), (28, 56), (45, 39). Each
        // line starts where the previous one ends.
        linea(39f, 6f, 22f, 27f, Color(0xFF6EC6F0), width = 5f)
        linea(22f, 27f, 38f, 27f, Color(0xFF2E86D1), width = 5f)
        linea(38f, 27f, 28f, 56f, Color(0xFF123A7D), width = 5f)
        linea(28f, 56f, 45f, 39f, Color(0xFFC39A1B), width = 4f)
        // The two side lines are mirror images about x = 32. One starts 16 units to the left (at
        // 16) and the other 16 units to the right (at 48), and each runs 11 units outward. Both
        // sit at y = 31, the circle's y.
        linea(16f, 31f, 5f, 31f, Color(0xFF1A57B8), width = 4f)
        linea(59f, 31f, 48f, 31f, Color(0xFF1A57B8), width = 4f)
    }

    private val plomeria: ImageVector = icono("plomeria") {
        recorteRedondo(10f, 18f, 46f, 35f, Color(0xFF6EC6F0), Color(0xFF1A57B8))
        linea(24f, 18f, 24f, 53f, Color(0xFF123A7D), width = 5f)
        linea(10f, 34f, 56f, 34f, Color(0xFF123A7D), width = 5f)
        // 0xFF122C63 appears only in this icon.
        linea(48f, 18f, 30f, 10f, Color(0xFF122C63), width = 6f)
        recorteRedondo(18f, 25f, 14f, 5f, Color(0xFFD7F0FB))
        recorteRedondo(36f, 25f, 14f, 5f, Color(0xFFD7F0FB))
    }

    private val construccion: ImageVector = icono("construccion") {
        recorteRedondo(8f, 35f, 20f, 14f, Color(0xFF6EC6F0))
        recorteRedondo(37f, 35f, 20f, 14f, Color(0xFF123A7D))
        recorteRedondo(23f, 14f, 18f, 20f, Color(0xFF1A57B8))
        linea(10f, 25f, 55f, 25f, Color(0xFFD7F0FB), width = 4f)
        linea(10f, 45f, 54f, 45f, Color(0xFFD7F0FB), width = 4f)
        linea(31f, 14f, 31f, 57f, Color(0xFF2E86D1), width = 4f)
        linea(18f, 55f, 45f, 14f, Color(0xFFC39A1B), width = 5f)
    }

    // Arma las listas del catálogo: id, nombre visible, icono y palabras clave de búsqueda.
    init {
        departamentos = listOf(
            IconoCatalogoItem("medicamentos", "Medicamentos", medicamentos, listOf("salud", "medicina", "farmacia", "pastillas", "botica")),
            IconoCatalogoItem("cuidado_personal", "Cuidado personal", cuidadoPersonal, listOf("higiene", "belleza", "aseo", "jabon", "salud")),
            IconoCatalogoItem("vitaminas", "Vitaminas", vitaminas, listOf("salud", "medicina", "suplemento", "frasco", "energia")),
            IconoCatalogoItem("bebidas", "Bebidas", bebidas, listOf("bebida", "liquido", "refresco", "botella", "sed")),
            IconoCatalogoItem("granos_basicos", "Granos b\u00e1sicos", granosBasicos, listOf("comida", "maiz", "costal", "despensa", "cosecha")),
            IconoCatalogoItem("enlatados", "Enlatados", enlatados, listOf("comida", "lata", "envase", "conserva", "despensa")),
            IconoCatalogoItem("snacks", "Snacks", snacks, listOf("comida", "boquitas", "antojo", "bolsa", "frituras")),
            IconoCatalogoItem("lacteos", "L\u00e1cteos", lacteos, listOf("lacteo", "leche", "queso", "vaca", "comida")),
            IconoCatalogoItem("limpieza_hogar", "Limpieza", limpiezaHogar, listOf("aseo", "detergente", "jabon", "higiene", "trapeador")),
            IconoCatalogoItem("res", "Res", res, listOf("carne", "vaca", "ganado", "bistec", "comida")),
            IconoCatalogoItem("cerdo", "Cerdo", cerdo, listOf("carne", "marrano", "coche", "chicharron", "comida")),
            IconoCatalogoItem("pollo", "Pollo", pollo, listOf("carne", "ave", "gallina", "granja", "comida")),
            IconoCatalogoItem("embutidos", "Embutidos", embutidos, listOf("carne", "salchicha", "jamon", "chorizo", "comida")),
            IconoCatalogoItem("mariscos", "Pescados y mariscos", mariscos, listOf("carne", "mar", "camaron", "atun", "comida")),
            IconoCatalogoItem("pan", "Pan", pan, listOf("panaderia", "comida", "horno", "trigo", "frances")),
            IconoCatalogoItem("reposteria", "Reposter\u00eda", reposteria, listOf("pastel", "dulce", "postre", "horno", "panaderia")),
            IconoCatalogoItem("papeleria", "Papeler\u00eda", papeleria, listOf("papel", "utiles", "escritura", "cuaderno", "oficina")),
            IconoCatalogoItem("escolar", "Escolar", escolar, listOf("utiles", "escuela", "estudio", "mochila", "escritura")),
            IconoCatalogoItem("oficina", "Oficina", oficina, listOf("escritorio", "trabajo", "papeleria", "archivo", "negocio")),
            IconoCatalogoItem("ropa", "Ropa", ropa, listOf("vestimenta", "camisa", "prenda", "moda", "vestir")),
            IconoCatalogoItem("calzado", "Calzado", calzado, listOf("zapatos", "tenis", "botas", "pies", "moda")),
            IconoCatalogoItem("accesorios_moda", "Accesorios", accesoriosModa, listOf("bisuteria", "collar", "reloj", "lentes", "joyeria")),
            IconoCatalogoItem("herramientas", "Herramientas", herramientas, listOf("herramienta", "ferreteria", "martillo", "taller", "reparacion")),
            IconoCatalogoItem("electrico", "El\u00e9ctrico", electrico, listOf("electricidad", "cables", "energia", "foco", "ferreteria")),
            IconoCatalogoItem("plomeria", "Plomer\u00eda", plomeria, listOf("tuberia", "agua", "fontaneria", "llave", "ferreteria")),
            IconoCatalogoItem("construccion", "Construcci\u00f3n", construccion, listOf("obra", "cemento", "ladrillo", "ferreteria", "alba\u00f1il")),
            IconoCatalogoItem("pinturas", "Pinturas", pinturas, listOf("color", "brocha", "pared", "decoracion", "ferreteria")),
            IconoCatalogoItem("semillas", "Semillas", semillas, listOf("agro", "planta", "siembra", "cultivo", "campo")),
            IconoCatalogoItem("fertilizantes", "Fertilizantes", fertilizantes, listOf("agro", "abono", "planta", "cultivo", "tierra")),
            IconoCatalogoItem("agroquimicos", "Agroqu\u00edmicos", agroquimicos, listOf("agro", "fumigar", "plaga", "cultivo", "campo")),
            IconoCatalogoItem("alimento_animal", "Alimento animal", alimentoAnimal, listOf("concentrado", "mascota", "granja", "agro", "comida")),
            IconoCatalogoItem("mascotas", "Mascotas", mascotas, listOf("animal", "perro", "gato", "veterinaria", "hogar")),
            IconoCatalogoItem("repuestos", "Repuestos", repuestos, listOf("vehiculo", "taller", "mecanica", "pieza", "carro")),
            IconoCatalogoItem("llantas", "Llantas", llantas, listOf("vehiculo", "carro", "rueda", "hule", "transporte")),
            IconoCatalogoItem("lubricantes", "Lubricantes", lubricantes, listOf("aceite", "motor", "vehiculo", "taller", "liquido")),
            IconoCatalogoItem("celulares", "Celulares", celulares, listOf("telefono", "movil", "tecnologia", "electronica", "pantalla")),
            IconoCatalogoItem("computo", "C\u00f3mputo", computo, listOf("computadora", "laptop", "tecnologia", "electronica", "oficina")),
            IconoCatalogoItem("electronica", "Electr\u00f3nica", electronica, listOf("tecnologia", "aparatos", "circuito", "gadget", "audio")),
            IconoCatalogoItem("audio_video", "Audio y video", audioVideo, listOf("bocina", "television", "sonido", "musica", "electronica")),
            IconoCatalogoItem("hogar_cocina", "Cocina", hogarCocina, listOf("ollas", "sartenes", "utensilios", "casa", "electrodomesticos"))
        )

        // No id in this list repeats an id in departamentos or in the other category lists. Across
        // all five lists, ids are lowercase ASCII words joined by underscores.
        categoriasFarmacia = listOf(
            IconoCatalogoItem("jarabe", "Jarabes", jarabe, listOf("medicina", "botella", "tos", "liquido", "salud")),
            IconoCatalogoItem("capsulas", "C\u00e1psulas", capsulas, listOf("medicina", "pastilla", "dosis", "farmacia", "salud")),
            IconoCatalogoItem("tabletas", "Tabletas", tabletas, listOf("medicina", "pastilla", "blister", "farmacia", "salud")),
            IconoCatalogoItem("crema_gel", "Cremas y geles", cremaGel, listOf("medicina", "piel", "pomada", "tubo", "salud")),
            IconoCatalogoItem("gotas", "Gotas", gotas, listOf("medicina", "gotero", "ojos", "liquido", "salud")),
            IconoCatalogoItem("inyectables", "Inyectables", inyectables, listOf("medicina", "jeringa", "aguja", "vacuna", "salud")),
            IconoCatalogoItem("suspension", "Suspensiones", suspension, listOf("medicina", "frasco", "pediatrico", "liquido", "salud")),
            IconoCatalogoItem("suero", "Sueros", suero, listOf("salud", "hidratacion", "rehidratante", "liquido", "medicina")),
            IconoCatalogoItem("curitas", "Curaciones", curitas, listOf("venda", "herida", "botiquin", "gasa", "salud")),
            IconoCatalogoItem("termometro", "Term\u00f3metros", termometro, listOf("salud", "fiebre", "temperatura", "medida", "medicina"))
        )

        categoriasBebidasAbarrotes = listOf(
            IconoCatalogoItem("gaseosas", "Gaseosas", gaseosas, listOf("bebida", "refresco", "soda", "botella", "cola")),
            IconoCatalogoItem("agua_pura", "Agua pura", aguaPura, listOf("bebida", "botella", "hidratacion", "liquido", "garrafon")),
            IconoCatalogoItem("jugos", "Jugos", jugos, listOf("bebida", "fruta", "nectar", "caja", "liquido")),
            IconoCatalogoItem("energizantes", "Energizantes", energizantes, listOf("bebida", "lata", "energia", "cafeina", "deporte")),
            IconoCatalogoItem("cervezas", "Cervezas", cervezas, listOf("bebida", "alcohol", "lata", "botella", "bar")),
            IconoCatalogoItem("jumbos", "Jumbos", jumbos, listOf("bebida", "refresco", "litro", "botella", "familiar")),
            IconoCatalogoItem("vinos", "Vinos", vinos, listOf("bebida", "alcohol", "botella", "uva", "copa")),
            IconoCatalogoItem("licores", "Licores", licores, listOf("bebida", "alcohol", "ron", "aguardiente", "botella")),
            IconoCatalogoItem("galletas", "Galletas", galletas, listOf("dulce", "comida", "paquete", "merienda", "harina")),
            IconoCatalogoItem("golosinas", "Golosinas", golosinas, listOf("dulce", "caramelo", "azucar", "antojo", "ni\u00f1os")),
            IconoCatalogoItem("sopas_instantaneas", "Sopas instant\u00e1neas", sopasInstantaneas, listOf("comida", "vaso", "ramen", "fideos", "rapida")),
            IconoCatalogoItem("aceite_comestible", "Aceite comestible", aceiteComestible, listOf("cocina", "botella", "freir", "comida", "liquido")),
            IconoCatalogoItem("papel_higienico", "Papel higi\u00e9nico", papelHigienico, listOf("higiene", "rollo", "ba\u00f1o", "aseo", "hogar"))
        )

        categoriasDespensa = listOf(
            IconoCatalogoItem("chocolates", "Chocolates", chocolates, listOf("dulce", "cacao", "golosina", "tableta", "antojo")),
            IconoCatalogoItem("chicles", "Chicles", chicles, listOf("dulce", "goma", "mascar", "menta", "golosina")),
            IconoCatalogoItem("paletas", "Paletas", paletas, listOf("dulce", "caramelo", "palito", "golosina", "ni\u00f1os")),
            IconoCatalogoItem("gomitas", "Gomitas", gomitas, listOf("dulce", "golosina", "azucar", "ositos", "antojo")),
            IconoCatalogoItem("papas_fritas", "Papas fritas", papasFritas, listOf("boquitas", "bolsa", "frituras", "comida", "antojo")),
            IconoCatalogoItem("poporopos", "Poporopos", poporopos, listOf("maiz", "palomitas", "boquitas", "cine", "bolsa")),
            IconoCatalogoItem("arroz", "Arroz", arroz, listOf("grano", "comida", "bolsa", "despensa", "cocina")),
            IconoCatalogoItem("frijol", "Frijol", frijol, listOf("grano", "comida", "despensa", "negro", "bolsa")),
            IconoCatalogoItem("azucar", "Az\u00facar", azucar, listOf("dulce", "endulzante", "ca\u00f1a", "cocina", "despensa")),
            IconoCatalogoItem("harina", "Harina", harina, listOf("trigo", "maiz", "polvo", "cocina", "panaderia")),
            IconoCatalogoItem("pastas", "Pastas", pastas, listOf("fideos", "espagueti", "comida", "cocina", "despensa")),
            IconoCatalogoItem("salsas", "Salsas", salsas, listOf("tomate", "ketchup", "aderezo", "botella", "cocina")),
            IconoCatalogoItem("condimentos", "Condimentos", condimentos, listOf("especias", "sazon", "sal", "cocina", "sabor")),
            IconoCatalogoItem("cafe_instantaneo", "Caf\u00e9 instant\u00e1neo", cafeInstantaneo, listOf("bebida", "taza", "frasco", "desayuno", "caliente")),
            IconoCatalogoItem("cereales", "Cereales", cereales, listOf("desayuno", "caja", "hojuelas", "comida", "leche")),
            IconoCatalogoItem("avena", "Avena", avena, listOf("cereal", "desayuno", "mosh", "grano", "comida")),
            IconoCatalogoItem("mermelada", "Mermelada", mermelada, listOf("dulce", "fruta", "frasco", "untar", "desayuno")),
            IconoCatalogoItem("refresco_polvo", "Refresco en polvo", refrescoPolvo, listOf("bebida", "sobre", "preparar", "jugo", "agua")),
            IconoCatalogoItem("atol", "Atol", atol, listOf("bebida", "maiz", "caliente", "taza", "tradicional")),
            IconoCatalogoItem("huevos", "Huevos", huevos, listOf("gallina", "carton", "desayuno", "granja", "comida"))
        )

        categoriasLimpiezaVarios = listOf(
            IconoCatalogoItem("detergente_polvo", "Detergente", detergentePolvo, listOf("limpieza", "jabon", "lavar", "bolsa", "hogar")),
            IconoCatalogoItem("jabon_lavar", "Jab\u00f3n de lavar", jabonLavar, listOf("limpieza", "barra", "ropa", "aseo", "hogar")),
            IconoCatalogoItem("cloro", "Cloro", cloro, listOf("limpieza", "desinfectante", "blanqueador", "liquido", "hogar")),
            IconoCatalogoItem("escoba", "Escobas", escoba, listOf("limpieza", "barrer", "aseo", "hogar", "piso")),
            IconoCatalogoItem("esponja", "Esponjas", esponja, listOf("limpieza", "trastes", "lavar", "cocina", "aseo")),
            IconoCatalogoItem("bolsas_basura", "Bolsas de basura", bolsasBasura, listOf("limpieza", "desechos", "plastico", "hogar", "aseo")),
            IconoCatalogoItem("shampoo", "Shampoo", shampoo, listOf("higiene", "cabello", "pelo", "ba\u00f1o", "belleza")),
            IconoCatalogoItem("pasta_dental", "Cuidado dental", pastaDental, listOf("higiene", "dientes", "cepillo", "boca", "salud")),
            IconoCatalogoItem("toallas_sanitarias", "Toallas sanitarias", toallasSanitarias, listOf("higiene", "femenino", "mujer", "cuidado", "salud")),
            IconoCatalogoItem("panales", "Pa\u00f1ales", panales, listOf("bebe", "higiene", "ni\u00f1os", "desechable", "cuidado")),
            IconoCatalogoItem("desodorante", "Desodorantes", desodorante, listOf("higiene", "aroma", "axila", "belleza", "cuidado")),
            IconoCatalogoItem("rasuradora", "Rasuradoras", rasuradora, listOf("higiene", "afeitar", "barba", "navaja", "cuidado")),
            IconoCatalogoItem("pilas", "Pilas", pilas, listOf("baterias", "energia", "electronica", "control", "hogar")),
            IconoCatalogoItem("recargas", "Recargas", recargas, listOf("telefono", "saldo", "celular", "tiempo", "pago")),
            IconoCatalogoItem("candelas", "Candelas", candelas, listOf("velas", "cera", "luz", "fuego", "veladora")),
            IconoCatalogoItem("fosforos", "F\u00f3sforos", fosforos, listOf("cerillos", "fuego", "caja", "encender", "cocina")),
            IconoCatalogoItem("cigarros", "Cigarros", cigarros, listOf("tabaco", "fumar", "cajetilla", "humo", "encendedor")),
            IconoCatalogoItem("gas_cilindro", "Gas propano", gasCilindro, listOf("tambo", "cocina", "estufa", "combustible", "hogar"))
        )
    }
}
