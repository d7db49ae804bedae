-- The channel database (gla.db) that the channel server hands out: the app creates none of these
-- tables. Colours are RRGGBB or RRGGBBAA; dates are yyyy-MM-dd.
CREATE TABLE channel (
    title TEXT, short_description TEXT, body_image TEXT, header_image TEXT, css TEXT,
    navigation_background TEXT, tablecell_background TEXT, table_textcolor TEXT);
CREATE TABLE category (
    _id INTEGER PRIMARY KEY, slug TEXT, name TEXT, icondata_android TEXT,
    default_subcategory TEXT, is_visible INTEGER, category_type TEXT);
CREATE TABLE subcategory (
    _id INTEGER PRIMARY KEY, category INTEGER, name TEXT, slug TEXT, drilldown INTEGER);
CREATE TABLE tag (_id INTEGER PRIMARY KEY, tag TEXT, subcategory TEXT, item INTEGER);
CREATE TABLE item (
    _id INTEGER PRIMARY KEY, id INTEGER, name TEXT, teaser TEXT, thumbnail_url TEXT, detail TEXT,
    link TEXT, phone TEXT, content_url TEXT, latitude REAL, longitude REAL, category INTEGER,
    checkin_facebook_place TEXT, checkin_item INTEGER);
CREATE TABLE date (_id INTEGER PRIMARY KEY, item INTEGER, category INTEGER, date TEXT);
CREATE TABLE favorite (_id INTEGER PRIMARY KEY, item INTEGER UNIQUE);
