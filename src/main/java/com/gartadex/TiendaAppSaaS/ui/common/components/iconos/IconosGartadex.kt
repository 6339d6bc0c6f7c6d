package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

// Each vector is built by icono() from a name and a lambda that fills the builder.
object IconosGartadex {

    // ── FARMACIA ──────────────────────────────────────────────────────────────

    val medicamentos = icono("medicamentos") {
    }

    /**
     * All properties of this object are initialized together, in declaration order, the first time
     * IconosGartadex is accessed. Reading any one icon therefore builds every icon listed here.
     */
    val cuidadoPersonal = icono("cuidado_personal") {
    }

    val vitaminas = icono("vitaminas") {
    }

    // ── SUPERMERCADO ──────────────────────────────────────────────────────────

    val bebidas = icono("bebidas") {
    }

    /**
     * The string given to icono() is the property name in snake_case, so granosBasicos maps to
     * "granos_basicos". No two entries in this object share the same string, so new entries should
     * keep both the pattern and uniqueness.
     */
    val granosBasicos = icono("granos_basicos") {
    }

    val enlatados = icono("enlatados") {
    }

    val snacks = icono("snacks") {
    }

    val lacteos = icono("lacteos") {
    }

    val limpiezaHogar = icono("limpieza_hogar") {
    }

    // ── CARNES ────────────────────────────────────────────────────────────────

    val res = icono("res") {
    }

    val cerdo = icono("cerdo") {
    }

    val pollo = icono("pollo") {
    }

    val embutidos = icono("embutidos") {
    }

    val mariscos = icono("mariscos") {
    }

    // ── PASTELERÍA ────────────────────────────────────────────────────────────

    val pan = icono("pan") {
    }

    val reposteria = icono("reposteria") {
    }

    // ── LIBRERÍA ──────────────────────────────────────────────────────────────

    val papeleria = icono("papeleria") {
    }

    val escolar = icono("escolar") {
    }

    val oficina = icono("oficina") {
    }

    // ── BOUTIQUE ──────────────────────────────────────────────────────────────

    val ropa = icono("ropa") {
    }

    val calzado = icono("calzado") {
    }

    val accesoriosModa = icono("accesorios_moda") {
    }

    // ── FERRETERÍA ────────────────────────────────────────────────────────────

    val herramientas = icono("herramientas") {
    }

    val electrico = icono("electrico") {
    }

    val plomeria = icono("plomeria") {
    }

    val construccion = icono("construccion") {
    }

    val pinturas = icono("pinturas") {
    }

    // ── AGROVETERINARIA ───────────────────────────────────────────────────────

    val semillas = icono("semillas") {
    }

    val fertilizantes = icono("fertilizantes") {
    }

    val agroquimicos = icono("agroquimicos") {
    }

    val alimentoAnimal = icono("alimento_animal") {
    }

    val mascotas = icono("mascotas") {
    }

    // ── LUBRICANTES Y SPARE PARTS ─────────────────────────────────────────────

    val repuestos = icono("repuestos") {
    }

    val llantas = icono("llantas") {
    }

    val lubricantes = icono("lubricantes") {
    }

    // ── ELECTRÓNICA ───────────────────────────────────────────────────────────

    val celulares = icono("celulares") {
    }

    val computo = icono("computo") {
    }

    val electronica = icono("electronica") {
    }

    val audioVideo = icono("audio_video") {
    }

    val hogarCocina = icono("hogar_cocina") {
    }

    // ── FORMAS FARMACÉUTICAS ──────────────────────────────────────────────────

    val jarabe = icono("jarabe") {
    }

    val capsulas = icono("capsulas") {
    }

    val tabletas = icono("tabletas") {
    }

    val cremaGel = icono("crema_gel") {
    }

    val gotas = icono("gotas") {
    }

    val inyectables = icono("inyectables") {
    }

    val suspension = icono("suspension") {
    }

    val suero = icono("suero") {
    }

    val curitas = icono("curitas") {
    }

    val termometro = icono("termometro") {
    }

    // ── BEBIDAS Y GOLOSINAS ───────────────────────────────────────────────────

    val gaseosas = icono("gaseosas") {
    }

    val aguaPura = icono("agua_pura") {
    }

    val jugos = icono("jugos") {
    }

    val energizantes = icono("energizantes") {
    }

    val cervezas = icono("cervezas") {
    }

    val jumbos = icono("jumbos") {
    }
    val vinos = icono("vinos") {
    }

    val licores = icono("licores") {
    }

    val galletas = icono("galletas") {
    }

    val golosinas = icono("golosinas") {
    }

    val sopasInstantaneas = icono("sopas_instantaneas") {
    }

    val aceiteComestible = icono("aceite_comestible") {
    }

    val papelHigienico = icono("papel_higienico") {
    }

    val chocolates = icono("chocolates") {
    }

    val chicles = icono("chicles") {
    }

    val paletas = icono("paletas") {
    }

    val gomitas = icono("gomitas") {
    }

    val papasFritas = icono("papas_fritas") {
    }

    val poporopos = icono("poporopos") {
    }

// ── GRANOS BÁSICOS ────────────────────────────────────────────────────────

    val arroz = icono("arroz") {
    }

    /**
     * Grouping under the section banners is only for reading. An entry's position here has no
     * effect on its name string, and it sits in the same object as every other entry.
     */
    val frijol = icono("frijol") {
    }

    val azucar = icono("azucar") {
    }

    val harina = icono("harina") {
    }

    val pastas = icono("pastas") {
    }

// ── CONDIMENTOS Y SAZONADOR ───────────────────────────────────────────────

    val salsas = icono("salsas") {
    }

    val condimentos = icono("condimentos") {
    }

    val cafeInstantaneo = icono("cafe_instantaneo") {
    }

    val cereales = icono("cereales") {
    }

    val avena = icono("avena") {
    }

// ── DESAYUNO ──────────────────────────────────────────────────────────────

    val mermelada = icono("mermelada") {
    }

    val refrescoPolvo = icono("refresco_polvo") {
    }

    val atol = icono("atol") {
    }

// ── COMÚNES ───────────────────────────────────────────────────────────────

    val huevos = icono("huevos") {
    }

    val detergentePolvo = icono("detergente_polvo") {
    }

    val jabonLavar = icono("jabon_lavar") {
    }
}
