-- Sample channel for the README's start (data only; the schema is src/main/sql/gla-schema.sql).
-- AppHost puts the channel server stand-in's address in place of {server}.
INSERT INTO channel VALUES ('Riverside Guide', 'Riverside Guide lists the town''s places, events and deals.',
    '{server}background.png', '{server}header.png',
    '<style>body{font-family:sans-serif;color:#222}</style>', '1565C0', 'FFFFFF', '212121');
INSERT INTO category (_id, slug, name, icondata_android, default_subcategory, is_visible, category_type) VALUES
    (1, 'places', 'Places', '{server}icon-places.png', NULL, 1, NULL),
    (2, 'events', 'Events', '{server}icon-events.png', NULL, 1, 'event'),
    (3, 'mapping', 'Map', '{server}icon-map.png', NULL, 1, NULL),
    (4, 'shops', 'Shops', '{server}icon-shops.png', NULL, 1, NULL),
    (5, 'welcome', 'Welcome', '{server}icon-welcome.png', NULL, 1, NULL),
    (6, 'messages', 'Messages', '{server}icon-messages.png', NULL, 1, NULL),
    (7, 'staff', 'Staff only', '{server}icon-places.png', NULL, 0, NULL),
    (8, 'coupons', 'Coupons', '{server}icon-coupons.png', 'alpha', 1, 'coupon');
INSERT INTO subcategory (category, name, slug, drilldown) VALUES
    (1, 'Neighbourhood', 'neighbourhood', 0),
    (4, 'Kind of shop', 'shopkind', 1);
INSERT INTO item (_id, id, name, teaser, thumbnail_url, detail, link, phone, content_url, latitude,
    longitude, category, checkin_facebook_place, checkin_item) VALUES
    (1, 1001, 'Harbour Cafe', 'Coffee by the water', '{server}thumb.png',
     '<h1>Harbour Cafe</h1><p>Coffee and cake. Next door: <a href="item:2">Old Mill Bakery</a>.</p>',
     'http://cafe.example/', '555-0101', NULL, 40.7128, -74.0060, 1, '110506962309835', 2),
    (2, 1002, 'Old Mill Bakery', 'Bread since 1890', '{server}thumb.png',
     '<h1>Old Mill Bakery</h1><p>Fresh bread daily. <a href="tel:555-0102">Call us</a>.</p>',
     NULL, '555-0102', NULL, 40.7150, -74.0100, 1, NULL, NULL),
    (3, 1003, 'Town Library', 'Books and talks', NULL,
     '<h1>Town Library</h1><p>Open every day. <a href="mailto:desk@library.example">Write</a>.</p>',
     'http://library.example/', NULL, NULL, NULL, NULL, 1, NULL, NULL),
    (4, 1004, 'Summer Concert', 'Music in the park', '{server}thumb.png',
     '<h1>Summer Concert</h1><p>At the <a href="geo:40.7200,-74.0000">park</a>.</p>',
     NULL, NULL, NULL, 40.7200, -74.0000, 2, NULL, NULL),
    (5, 1005, 'Food Fair', 'Stalls from all over', NULL, '<h1>Food Fair</h1>',
     NULL, NULL, NULL, NULL, NULL, 2, NULL, NULL),
    (6, 1006, 'Lighthouse', 'The town''s landmark', NULL, '<h1>Lighthouse</h1>',
     NULL, NULL, NULL, 40.7000, -74.0200, 3, NULL, NULL),
    (7, 1007, 'Corner Books', 'Second-hand books', NULL, '<h1>Corner Books</h1>',
     NULL, '555-0107', NULL, 40.7180, -74.0050, 4, NULL, NULL),
    (8, 1008, 'Green Grocer', 'Fruit and vegetables', NULL, '<h1>Green Grocer</h1>',
     NULL, NULL, NULL, 40.7160, -74.0070, 4, NULL, NULL),
    (9, 1009, 'Welcome to Riverside', NULL, NULL,
     '<h1>Welcome</h1><p>Start with <a href="item:1">Harbour Cafe</a>.</p>',
     NULL, NULL, NULL, NULL, NULL, 5, NULL, NULL),
    (10, 1010, 'Road works on Main Street', 'Until Friday', NULL, '<p>Expect delays.</p>',
     NULL, NULL, NULL, NULL, NULL, 6, NULL, NULL),
    (11, 1011, 'Ferry timetable', 'Winter times', NULL, '<p>Every hour.</p>',
     NULL, NULL, NULL, NULL, NULL, 6, NULL, NULL),
    (12, 1012, 'Staff rota', NULL, NULL, '<p>Internal.</p>',
     NULL, NULL, NULL, NULL, NULL, 7, NULL, NULL),
    (13, 1013, '2 for 1 coffee', 'At Harbour Cafe', NULL, '<p>Show this coupon at the till.</p>',
     NULL, NULL, NULL, NULL, NULL, 8, NULL, NULL),
    (14, 1014, '10% off books', 'At Corner Books', NULL, '<p>One per visit.</p>',
     NULL, NULL, NULL, NULL, NULL, 8, NULL, NULL);
INSERT INTO tag (tag, subcategory, item) VALUES
    ('Harbour', 'neighbourhood', 1), ('Harbour', 'neighbourhood', 2), ('Old Town', 'neighbourhood', 3),
    ('Books', 'shopkind', 7), ('Food', 'shopkind', 8);
INSERT INTO date (item, category, date) VALUES
    (4, 2, date('now', '+7 days')), (5, 2, date('now', '+14 days')), (5, 2, date('now', '-7 days'));
