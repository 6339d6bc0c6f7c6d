package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

/**
 * Each value has one entry in PlantillaCredencial.PRECONFIGURADAS; a value added without an entry
 * makes porEstilo return the first template.
 */
enum class EstiloCredencial {
    CORPORATIVA,        // Header de color con logo y empresa arriba, foto, nombre, QR.
    MODERNA,            // Franja de color al pie, contenido centrado sobre blanco.
    FOTO_GRANDE,        // Foto destacada, nombre y cargo, QR al pie.
    MINIMALISTA,        // Sin adornos: nombre y QR, resto opcional.
    SOLO_QR,            // Gafete que es casi todo el QR, con el nombre.
    BANDA_LATERAL,      // Barra de color a un costado (datos en el lado claro).
    DOS_TONOS,          // Mitad de color con la empresa; foto sobre el borde, datos abajo.
}
